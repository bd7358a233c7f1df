/*
 * Sends the cached UID and the umo string given at construction to the 209 endpoint, encrypted
 * through MsgA, and passes the reply's RC code and decoded body to Resp209I.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp209I;

import org.json.JSONObject;

public class Msg209 extends MsgA {
    private String url = "http://api.clock.example:9610/209";
    
    private Resp209I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private String umo;
    
    
    public Msg209(Context context,Resp209I respi,String umo) {
        super(context);
        this.respi = respi;
        this.umo = umo;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        respi.i209resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        // A null umo drops the UMO key entirely, because org.json's put removes a key whose value
        // is null.
        jsonreq.put("UMO", umo);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
