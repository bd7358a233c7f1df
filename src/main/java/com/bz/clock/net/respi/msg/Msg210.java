/*
 * Sends the cached UID with the umo, uck and una strings fixed at construction to the 210 endpoint
 * as 3DES-encrypted JSON, then reports the RC code and decoded reply to Resp210I.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp210I;

import org.json.JSONObject;

public class Msg210 extends MsgA {
    private String url = "http://api.clock.example:9610/210";
    
    private Resp210I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private String umo;
    private String uck;
    private String una;
    
    
    public Msg210(Context context,Resp210I respi,String umo,String uck,String una) {
        super(context);
        this.respi = respi;
        this.umo = umo;
        this.uck = uck;
        this.una = una;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        respi.i210resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        // Each masharl call builds a fresh request from the stored fields, so a retry resends the
        // same values; any null string is left out of the JSON.
        jsonreq.put("UID", CacheDB.getUID(context));
        jsonreq.put("UMO", umo);
        jsonreq.put("UCK", uck);
        jsonreq.put("UNA", una);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
