/*
 * Posts one MsgA framed by a 4-byte length and reads a reply framed the same way. Any exception,
 * or a status other than 200, returns the bytes of "-1". Being static synchronized, calls from
 * different threads run one at a time.
 */
package com.bz.clock.net;

import com.bz.clock.net.respi.msg.MsgA;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class URLConnect {

	// 返回服务器响应的字节数据，失败时返回"-1"
	public synchronized static byte[] connect(MsgA msg) {
		byte[] resp = null;
		HttpURLConnection conn = null;
		DataOutputStream out;
		DataInputStream in;
		try {
			URL url = new URL(msg.getUrlString());
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			// 使用POST提交
			conn.setRequestMethod("POST");
			// 设置请求参数
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			out = new DataOutputStream(conn.getOutputStream());
			// 先写长度再写字节数据到输出流
			byte[] data = msg.masharl();
			out.writeInt(data.length);
			out.write(data);
			// 刷新和关闭输出流
			out.flush();
			out.close();
			// 读取返回字节数据
			in = new DataInputStream(conn.getInputStream());
			// Reads a 4-byte big-endian length, then exactly that many body bytes; a negative
			// length or an early end of stream throws and becomes "-1".
			resp = readBody(in, in.readInt());
			in.close();
			if (conn.getResponseCode() != 200) {
				resp = "-1".getBytes();
			}
		} catch (Exception e) {
			resp = "-1".getBytes();
		} finally {
			// Also after a failure, so the connection's socket is not left open.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return resp;
	}

	// 按声明的长度读取数据，缓冲区随实际收到的字节增长
	private static byte[] readBody(DataInputStream in, int length)
			throws IOException {
		if (length < 0) {
			throw new IOException("invalid length: " + length);
		}
		// Capacity is capped at 8192, so a declared length of 100000 does not reserve 100000 bytes
		// before any arrive; the buffer grows as chunks are written.
		ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(
				length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		return buf.toByteArray();
	}
}
