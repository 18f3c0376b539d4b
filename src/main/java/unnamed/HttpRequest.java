/*
 * Turns the params table into a URL-encoded query string of key=value pairs joined by '&'. Each
 * value is read according to its type: an OptionItem's text may expand into several pairs with the
 * same key; other TextHolder values and plain strings give one pair each; an unchecked
 * CheckBoxItem gives none. The pairs come out in Hashtable enumeration order, not in insertion
 * order. TextWrapper reads method, url and the built string.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class HttpRequest {

    String method;
    String url;
    Hashtable params;

    public HttpRequest() {
        // Requests default to GET until the package changes the field.
        method = "GET";
        params = new Hashtable();
    }

    public final String buildQueryString() {
        Enumeration e = params.keys();
        StringBuffer query = new StringBuffer();

        while (e.hasMoreElements()) {
            Object value;
            String result = null;
            String key = (String) e.nextElement();

            // indexOf(';') > 0 means a value that starts with ';' is not split and is sent as one
            // encoded value.
            if ((value = params.get(key)) instanceof OptionItem) {
                result = ((TextHolder) value).getText();
                // several selected options are joined with ';' and sent as repeated parameters
                if (result.indexOf(';') > 0) {
                    String[] values = StringUtil.splitString(result, ";");
                    for (int i = 0; i < values.length; i++) {
                        values[i] = StringUtil.encodeUrl(values[i], false);
                        if (query.length() == 0) {
                            query.append(key).append('=').append(values[i]);
                        } else {
                            query.append('&').append(key).append('=').append(values[i]);
                        }
                    }
                    continue;
                }
            } else if (value instanceof TextHolder) {
                result = ((TextHolder) value).getText();
            } else if (value instanceof String) {
                result = (String) value;
            }

            // Unchecked check boxes are left out entirely; every other value type adds a pair.
            if (!(value instanceof CheckBoxItem) || ((CheckBoxItem) value).checked) {
                String encoded = StringUtil.encodeUrl(result, false);
                if (query.length() == 0) {
                    query.append(key).append('=').append(encoded);
                } else {
                    query.append('&').append(key).append('=').append(encoded);
                }
            }
        }

        return query.toString();
    }
}
