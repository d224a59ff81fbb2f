// Part of the HR server stand-in (stubs/server): one endpoint of the stand-in.
package hr;

import com.google.gson.JsonElement;

public interface Handler {
    JsonElement handle(Request request) throws Exception;
}
