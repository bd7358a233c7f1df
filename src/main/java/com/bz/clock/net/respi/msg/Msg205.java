/*
 * Sends a caller-supplied JSON object under INFO with the cached UID to the 205 endpoint,
 * 3DES-encrypted, and on reply passes the decoded body, its RC code and the original info object
 * to Resp205I.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp205I;

import org.json.JSONObject;

public class Msg205 extends MsgA {
    private String url = "http://api.clock.example:9610/205";
    
    private Resp205I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private JSONObject info;
    
    
    public Msg205(Context context,Resp205I respi,JSONObject info) {
        super(context);
        this.respi = respi;
        this.info = info;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        // info is the same object that was sent, so the callback sees any edits made to it after
        // the request was built.
        respi.i205resp(what, jsonresp,info);
    }

    @Override
    public byte[] masharl() throws Exception {
        
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        jsonreq.put("INFO", info);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
