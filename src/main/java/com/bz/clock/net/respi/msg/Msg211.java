/*
 * Sends the cached UID and a caller-supplied array, keyed UMS rather than LIST, to the 211
 * endpoint as encrypted JSON, and hands the RC code and decoded reply to Resp211I.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp211I;

import org.json.JSONArray;
import org.json.JSONObject;

public class Msg211 extends MsgA {
    private String url = "http://api.clock.example:9610/211";
    
    private Resp211I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private JSONArray ja;
    
    
    public Msg211(Context context,Resp211I respi,JSONArray ja) {
        super(context);
        this.respi = respi;
        this.ja = ja;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        respi.i211resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        // The key here is UMS, not the LIST key that the 203, 204 and 208 messages use for their
        // arrays.
        jsonreq.put("UMS", ja);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
