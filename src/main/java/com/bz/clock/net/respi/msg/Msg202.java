/*
 * Requests the 202 endpoint with a body that holds only the cached UID, encrypted by MsgA, and
 * forwards the decrypted reply and its RC code to Resp202I.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp202I;

import org.json.JSONObject;

public class Msg202 extends MsgA {
    private String url = "http://api.clock.example:9610/202";
    
    private Resp202I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    
    
    public Msg202(Context context,Resp202I respi) {
        super(context);
        this.respi = respi;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        // jsonresp is null and what is -1 when the reply could not be decrypted or parsed.
        respi.i202resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
