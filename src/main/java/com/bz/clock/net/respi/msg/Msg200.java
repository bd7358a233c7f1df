/*
 * Builds and reads the encrypted exchange for the 200 endpoint: masharl packs the cached UUID and
 * fixed TYPE and CH numbers into 3DES-encrypted JSON, and unmasharl decrypts the reply through
 * MsgA and passes its RC code and body to the Resp200I callback.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp200I;

import org.json.JSONObject;

public class Msg200 extends MsgA {
    private String url = "http://api.clock.example:9610/200";
    
    private Resp200I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    
    
    public Msg200(Context context,Resp200I respi) {
        super(context);
        this.respi = respi;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        // The value of what is only valid here because bytetojson has just set it from this reply.
        respi.i200resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        jsonreq.put("UUID", CacheDB.getUUID(context));
        jsonreq.put("TYPE", 1);
        jsonreq.put("CH", 202);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
