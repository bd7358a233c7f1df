/*
 * Collects free-text feedback. Submit rejects an empty box and otherwise passes the text to
 * Operation204I.msg204_MTY9, then shows a success toast and closes; back just closes the screen.
 */
package com.bz.clock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bz.clock.net.util.Operation204I;

import org.json.JSONException;

public class ActFeedBack extends ActBase implements View.OnClickListener{
	private Button btn_submit_feedback;
	private Button btn_back;
	private TextView tv_title;
	private EditText et_backcontent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.feedback));
		btn_submit_feedback=(Button)findViewById(R.id.btn_submit_feedback);
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_submit_feedback.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		et_backcontent=(EditText)findViewById(R.id.et_backcontent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit_feedback:
			// Only the exact empty string is rejected, so text made only of spaces is still sent.
			if("".equals(et_backcontent.getText().toString())){
				Toast.makeText(this, getResources().getString(R.string.please_input), Toast.LENGTH_LONG).show();
			}else{
				Operation204I up = new Operation204I(this);
				try {
					up.msg204_MTY9(et_backcontent.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}		
				// The toast and finish() run even when msg204_MTY9 throws JSONException, because
				// the catch only prints the stack trace.
				Toast.makeText(this, getResources().getString(R.string.commitesuccess), Toast.LENGTH_LONG).show();
				finish();
			
			}
			break;
			
			
		case R.id.btn_back:
			finish();
			break;
		}		
	}
}
