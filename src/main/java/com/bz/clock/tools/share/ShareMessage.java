/*
 * Sends a promotional text through QQ, a WeChat timeline post, a WeChat chat message or an SMS
 * draft. initqq must run before pushqq, and initwx before pushwxq or pushwx, because those methods
 * use mTencent or api without a null check. The QQ summary, the WeChat chat text and the SMS body
 * all fill one format string with the user's cached UID. The timeline post uses a separate fixed
 * resource string.
 */
package com.bz.clock.tools.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.bz.clock.BaseUiListener;
import com.bz.clock.R;
import com.bz.clock.db.CacheDB;
import com.bz.clock.tools.InitPara;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.Tencent;

public class ShareMessage {
	private IWXAPI api;
	private Tencent mTencent;
	/**
	 * This is the lowest getWXAppSupportAPI() value for which pushwxq posts to the timeline; a
	 * positive value below it gets the version toast instead.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;


	public void  initqq(Context context){
		mTencent = Tencent.createInstance(InitPara.QQ_ID,
				context.getApplicationContext());

	}
	
	public void  initwx(Context context){
		api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
	}
	
	public void pushqq(Activity mContext){
		final Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("targetUrl", "http://share.example/d");
		bundle.putString("title", mContext.getResources().getString(R.string.share_title));
		bundle.putString("imageUrl", "http://share.example/ximg/log.png");
		bundle.putString("summary", 
				String.format(mContext.getResources().getString(R.string.introductionmessage_no),
						CacheDB.getUID(mContext)));
		bundle.putString("appName", mContext.getResources().getString(R.string.backdxnz));
		bundle.putString("site", mContext.getResources().getString(R.string.naozhong)+InitPara.QQ_ID);
		bundle.putInt("cflag", 2); 
		mTencent.shareToQQ(mContext, bundle,  new BaseUiListener());

	}
	
	
	public void pushwxq(Context mcontext) {
	      int wxSdkVersion = api.getWXAppSupportAPI();  
	        // A result below 1 means no WeChat client, so only an install toast is shown and
	        // nothing is sent.
	        if (wxSdkVersion < 1) {
		        Toast.makeText(mcontext, "您没有安装微信，请下载安装后才可分享", Toast.LENGTH_LONG).show();
	        } else if (wxSdkVersion >= TIMELINE_SUPPORTED_VERSION) {
	        	try{
	                 WXTextObject textObj = new WXTextObject();
	                 textObj.text = mcontext.getResources().getString(R.string.wxinqmessage);
	                 WXMediaMessage msg = new WXMediaMessage();
	                 msg.mediaObject = textObj;
	                 msg.description = "闹钟分享";
	       
	                 SendMessageToWX.Req req = new SendMessageToWX.Req();
	                 // The transaction id is the literal prefix followed by the current millis;
	                 // for example, 123 gives "100000123".
	                 req.transaction = "100000"+Long.toString(System.currentTimeMillis());
	                 req.message = msg;
	                 // Choosing the timeline scene is what separates this from pushwx, which
	                 // leaves scene unset.
	                 req.scene = SendMessageToWX.Req.WXSceneTimeline;	        		
	                 api.sendReq(req);
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        } else {
		        Toast.makeText(mcontext, "您的微信版本过低，不支持朋友圈分享", Toast.LENGTH_LONG).show();
	        }
	}
	
	/**
	 * Unlike pushwxq, this checks only for a positive support level, not the timeline threshold,
	 * and it passes exceptions to the caller.
	 */
	public void pushwx(Context mcontext) throws Exception{
		if(api.getWXAppSupportAPI()>0) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = String.format(mcontext.getResources().getString(R.string.introductionmessage_no),
								CacheDB.getUID(mcontext));
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description =mcontext.getResources().getString(R.string.share_title);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			api.sendReq(req);
		} else {
			Toast.makeText(mcontext, mcontext.getResources().getString(R.string.no_wxin), Toast.LENGTH_LONG).show();
		}
	}
		
	/**
	 * Opens an SMS composer with the draft addressed to pnumber, so the user still has to send it.
	 * startActivity throws ActivityNotFoundException if no app handles smsto.
	 */
	public void pushMessage(Context mContext,String  pnumber){
		 Uri smsToUri = Uri.parse("smsto:"+pnumber); 
		 Intent intent = new Intent( Intent.ACTION_SENDTO, smsToUri ); 
		 intent.putExtra( "sms_body", String.format(mContext.getResources().getString(R.string.introductionmessage_no),
				 CacheDB.getUID(mContext)));
		 mContext.startActivity( intent ); 		
	}
	

}
