/*
 * Builds a multipart/form-data POST body from two sources: the text fields that getParams()
 * returns and the files that a subclass returns from getByteData(). getBody writes each text part,
 * then each file part, then the closing delimiter, all with the boundary that getBodyContentType
 * advertises. parseNetworkResponse wraps the raw reply unchanged, and deliverResponse hands it to
 * the listener given to the constructor.
 */
package com.ixrano.mpowerhr.activity;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A multipart/form-data POST: every getParams() entry goes as a text part and every getByteData()
 * entry as a file part. The raw answer is handed to the listener as a NetworkResponse.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Made once per request from the current time. The same value must appear in the Content-Type
     * header and in every delimiter of the body.
     */
    private final String boundary = "mpowerhr" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The file parts, by field name. None by default.
     */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A subclass overrides this to attach files. With null, the body holds only text parts and
        // the closing delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Request.getParams returns null unless overridden, and then no text parts are
            // written. With boundary B, a field k=v is written as "--B", then
            // "Content-Disposition: form-data; name="k"", then the text/plain header, a blank line
            // and "v", each line ending in CRLF.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(body, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
                    // A null value is sent as an empty part rather than the text "null".
                    write(body, (entry.getValue() == null ? "" : entry.getValue()) + LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    write(body, TWO_HYPHENS + boundary + LINE_END);
                    // The filename attribute is what makes the server treat this part as a file.
                    // It is written as given, so a null name appears as "null".
                    write(body, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    write(body, "Content-Type: " + part.getType() + LINE_END + LINE_END);
                    // A DataPart with null content still produces a part, with an empty payload.
                    if (part.getContent() != null) {
                        body.write(part.getContent());
                    }
                    write(body, LINE_END);
                }
            }
            // The closing delimiter has two hyphens after the boundary. It is written even when
            // both maps are null.
            write(body, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // A write failure makes the whole body null instead of sending a partial one.
            return null;
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The full reply (status, headers and bytes) is passed on unparsed, with cache entries
        // taken from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the request: its name, bytes and MIME type.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
