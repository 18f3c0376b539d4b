/*
 * Builds an HTTP query string from the params table, whose keys and values are strings. Values
 * containing '$' are templates whose placeholders are filled from named form items. Other values
 * are URL-encoded as a whole. Pairs are joined with '&' in the Hashtable's enumeration order.
 * expandTemplate replaces the first placeholder on each pass, until no '$' remains.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class RequestBuilder {

    String method = "GET";
    Hashtable params = new Hashtable();

    public final String buildQuery(Hashtable formitemsTable)    {
        int len = params.size();
        Enumeration keys = params.keys();
        StringBuffer sb = new StringBuffer();
        while (keys.hasMoreElements()) {
            String ks = (String) keys.nextElement();
            String vs = (String) params.get(ks);
            // A '$' anywhere in the value marks it as a template.
            boolean valid = vs.indexOf('$') >= 0;
            if (valid) {
                // In a template, only the substituted field values are URL-encoded. The literal
                // text around them is copied unchanged.
                vs = expandTemplate(vs, formitemsTable);
            } else {
                vs = StringUtil.encodeUrl(vs, false);
            }
            // The first pair gets no leading '&'.
            if (sb.length() == 0) {
                sb.append(ks).append('=').append(vs);
            } else {
                sb.append('&').append(ks).append('=').append(vs);
            }
        }
        return sb.toString();
    }

    public static String expandTemplate(String template, Hashtable formitemsTable) {

        Object obj = null;
        String value = null;
        String ps = null;
        String pe = null;
        int start = 0;
        int end = 0;
        int spos = 0;
        int epos = 0;

        // Null or empty templates yield an empty string.
        if (template == null || template.length() <= 0) {
            return "";
        }

        // Each pass rebuilds the template as prefix + value + suffix. The loop ends once no '$' is
        // left in it.
        while (true) {
            // find the next placeholder
            spos = template.indexOf('$');
            epos = template.indexOf(')', spos);
            end = template.indexOf('&', spos);
            // split into prefix, name and suffix
            if (spos < 0) {
                break;
            } else {
                ps = template.substring(0, spos);
                // There are three placeholder forms. "$(name)" ends at ')', and the parentheses
                // are dropped. "$name&rest" ends before '&', which stays in the suffix. "$name"
                // runs to the end of the string. For example, "a$(kw)b" becomes prefix "a", name
                // "kw" and suffix "b".
                if (epos > spos && template.charAt(spos + 1) == '(') { // $(...)
                    pe = template.substring(epos + 1);
                    template = template.substring(spos + 2, epos);
                } else if (end > spos) {
                    pe = template.substring(end);
                    template = template.substring(spos + 1, end);
                } else {
                    pe = "";
                    template = template.substring(spos + 1);
                }
            }

            // drop anything after ':' in the name
            if ((start = template.indexOf(':')) >= 0) {
                template = template.substring(0, start);
            }
            obj = formitemsTable.get(template);
            // Only TextHolder items supply a value, encoded from their text. A missing name or any
            // other type removes the placeholder, so "x$(zz)y" becomes "xy".
            if (obj instanceof TextHolder) {
                value = StringUtil.encodeUrl(((TextHolder) obj).getText(), false);
                template = ps + value + pe;
            } else {
                template = ps + pe;
            }
        }
        return template;
    }
}
