/*
 * Sends the cached UID with fid, fname and uc to the 206 endpoint as encrypted JSON, and on reply
 * gives Resp206I the RC code, the decoded body and the request object it built.
 */
package com.bz.clock.net.respi.msg;

import android.content.Context;

import com.bz.clock.db.CacheDB;
import com.bz.clock.net.respi.Resp206I;

import org.json.JSONObject;

public class Msg206 extends MsgA {
    private String url = "http://api.clock.example:9610/206";
    
    private Resp206I respi;
    
    private JSONObject jsonresp;
    private JSONObject jsonreq;
    private int fid;
    private String fname;
    private String uc;
    
    
    public Msg206(Context context,Resp206I respi,int fid,String fname,String uc) {
        super(context);
        this.respi = respi;
        this.fid = fid;
        this.fname = fname;
        this.uc = uc;
    }

    @Override
    public void unmasharl(byte[] resp) {
        jsonresp = super.bytetojson(resp);
        // jsonreq is set only by masharl, so masharl must have run on this instance first;
        // otherwise the callback receives null as the request.
        respi.i206resp(what, jsonresp,jsonreq);
    }

    @Override
    public byte[] masharl() throws Exception {
        
        jsonreq = new JSONObject();
        jsonreq.put("UID", CacheDB.getUID(context));
        jsonreq.put("FID", fid);
        jsonreq.put("FNAME", fname);
        jsonreq.put("UC", uc);
        return Encode3DES(jsonreq.toString());
    }


    @Override
    public String getUrlString() {
        return url;
    }
    
    
}
