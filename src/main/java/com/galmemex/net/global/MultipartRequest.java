/*
 * Wraps an Apache MultipartEntity in a Volley request. Volley calls getBodyContentType and getBody
 * when it sends the request and parseNetworkResponse on a worker thread. It then calls
 * deliverResponse on the main thread with the decoded reply text.
 */
package com.galmemex.net.global;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A Volley POST that sends the given multipart entity and hands the reply text to the listener.
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final MultipartEntity mEntity;

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, MultipartEntity entity) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        mEntity = entity;
    }

    @Override
    public String getBodyContentType() {
        // The entity's content type carries the multipart boundary, which the server needs to
        // split the parts, so it replaces Volley's default body type.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        // The whole entity is written into memory before sending, so an attached file costs its
        // full size in bytes here.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the Content-Type header, or with Volley's default
            // when the header names none.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
