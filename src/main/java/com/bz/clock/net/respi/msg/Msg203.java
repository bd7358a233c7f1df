/*
 * Uploads a caller-supplied JSON array under LIST, with the cached UID, to the 203 endpoint as
 * 3DES-encrypted JSON, and reports the decoded reply and RC code to Resp203I.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp203I;

import org.json.JSONArray;
import org.json.JSONObject;

public class Msg203 extends MsgA {
    private String url = "http://api.clock.example:9610/203";
    
    private Resp203I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private JSONArray list;
    
    
    public Msg203(Context context,Resp203I respi,JSONArray list) {
        super(context);
        this.respi = respi;
        // The array is held by reference and serialized only when masharl runs, so changes the
        // caller makes before then still reach the request.
        this.list = list;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        respi.i203resp(what, jsonresp);
    }

    @Override
    public byte[] masharl() throws Exception {
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        jsonreq.put("LIST", list);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
