/*
 * Sends the cached UID, a fixed TYPE of 1 and the cached version code as 3DES-encrypted JSON to
 * the 201 endpoint, then hands the decoded reply and its RC code to the Resp201I callback.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp201I;

import org.json.JSONObject;

public class Msg201 extends MsgA {
    private String url = "http://api.clock.example:9610/201";
    
    private Resp201I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    
    
    public Msg201(Context context,Resp201I respi) {
        super(context);
        this.respi = respi;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        // bytetojson must run first because it sets what; if decoding fails, the callback gets -1
        // and possibly a null body.
        respi.i201resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        jsonreq.put("TYPE", 1);
        jsonreq.put("VC", CacheDB.getVerCode(context));
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
