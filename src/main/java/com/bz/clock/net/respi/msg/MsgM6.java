/*
 * Sends the cached UID and the caller's type number to the M6 endpoint as 3DES-encrypted JSON and
 * passes the reply's RC code and decoded body to RespM6I.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.RespM6I;

import org.json.JSONObject;

public class MsgM6 extends MsgA {
    private String url = "http://api.clock.example:9610/M6";
    
    private RespM6I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private int type;
    
    
    public MsgM6(Context context,RespM6I respi,int type) {
        super(context);
        this.respi = respi;
        this.type = type;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        respi.im6resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        // type is sent as given; unlike the 201 message, TYPE here is not fixed at 1.
        jsonreq.put("TYPE", type);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
