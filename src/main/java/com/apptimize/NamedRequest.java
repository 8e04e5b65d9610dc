/*
 * An ApiRequest with a JSON response, whose URL comes from a format template: Config.urlTemplate
 * when it is set, otherwise a decoded default. The template receives, in order, the endpoint, a
 * non-negative random number from the ApiClient's generator and the JSON data. The response stream
 * is parsed through the owning ApiClient.
 */
package com.apptimize;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

class NamedRequest extends ApiRequest<JSONObject> {
    final ApiClient owner;

    public NamedRequest(ApiClient apiClient, String endpoint, String jsonData) {
        // The base class gets null as its second argument, and url and name are assigned directly
        // afterwards.
        super(apiClient, null);
        owner = apiClient;
        String url = (Config.urlTemplate == null ? strings[2] : Config.urlTemplate);
        // The int is widened to long before Math.abs, so Integer.MIN_VALUE gives 2147483648
        // instead of staying negative; for example, -5 becomes 5.
        this.url = String.format(url, endpoint, Long.valueOf(Math.abs((long) owner.random.nextInt())), jsonData);
        name = strings[0];
        Logger.debug(ApiClient.TAG, strings[1] + this.url);
    }

    @Override
    public JSONObject parseStream(InputStream str) throws IOException {
        return ApiClient.accessParseJson(owner, str);
    }

    private static final String[] strings;
    static {
        // Per the constructor, index 0 is the request name, 1 the debug-log prefix and 2 the
        // fallback URL template.
        String[] decodedStrings = new String[3];
        int i = 0;
        for (String decoded : new String[] {
                "",
                "",
                "",
        }) {
            final char[] data = decoded.toCharArray();

            // each character is XORed with a key that cycles every five characters
            final int dataLen = data.length;
            int j = 0;
            while (j < dataLen) {
                int key;
                switch (j % 5) {
                    case 0:  key = 25;  break;
                    case 1:  key = 27;  break;
                    case 2:  key = 29;  break;
                    case 3:  key = 120; break;
                    default: key = 119; break;
                }
                data[j] ^= key;
                j++;
            }
            String decodedString = new String(data).intern();
            decodedStrings[i++] = decodedString;
        }
        strings = decodedStrings;
    }
}
