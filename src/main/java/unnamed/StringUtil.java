package unnamed;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class StringUtil {

	public Image image;
	
	public StringUtil(Image anImage, int aDelay) {
		image = anImage;
	}
	
	public StringUtil() {
	}
	
	/**
	 * Inserts a string at a given position within the base string. If the
	 * position is out of range, the string is appended instead.
	 * 
	 * @param aBaseString
	 *            The base string
	 * @param aStringToBeInserted
	 *            The string to be inserted
	 * @param anInsertPositionIndex
	 *            The position within the base string at which the string has to
	 *            be inserted
	 * @return Base string with inserted string, or the base string alone if
	 *         either string is null
	 */
	public static String insertAt(String aBaseString,String aStringToBeInserted, int anInsertPositionIndex) {
		if (aBaseString != null && anInsertPositionIndex >= 0
				&& anInsertPositionIndex <= aBaseString.length() && aStringToBeInserted != null) {
			String headerStr = aBaseString.substring(0, anInsertPositionIndex);
			String trailerStr = aBaseString.substring(anInsertPositionIndex);
			return (headerStr + aStringToBeInserted + trailerStr);
		}
		if (aBaseString != null && aStringToBeInserted != null) {
			return aBaseString + aStringToBeInserted;
		}
		return aBaseString;
	}//insertAt

	public static byte[] xorDecrypt(byte aMessage[]) {
		
		byte[] bytes = aMessage;
		byte KEY_1[] = new byte[]{0x5A, 0x3C, 0x71};
		byte KEY_2[] = new byte[] {0x19, 0x26, 0x4D, 0x07};
		
		/*
		 * First Layer
		 */
		int key1_index = 0;
		for(int i =0;i<bytes.length;i++) {
			bytes[i] = (byte)(bytes[i] ^ KEY_1[key1_index]);
			if(key1_index == KEY_1.length-1) {key1_index = -1;}
			key1_index++;
		}
		
		/*
		 * Second Layer
		 */
		key1_index = 0;
		for(int i =0;i<bytes.length;i++) {
			bytes[i] = (byte)(bytes[i] ^ KEY_2[key1_index]);
			if(key1_index == KEY_2.length-1) {key1_index = -1;}
			key1_index++;
		}
	
		return bytes;
	}
	
	/**
	 * Splits a string containing a separator into an array of String.
	 * Empty parts are left out.
	 *
	 * @param aString
	 *            the string to split
	 * @param separator
	 *            the string separating the string to split
	 * @return an array of the non-empty substrings
	 */
	public static String[] splitString(String aString, String separator) {

		String tostring = aString;
		Vector v = new Vector();
		int start = 0, end = tostring.indexOf(separator);
		String extract = null;

		while (end != -1) {

			extract = tostring.substring(start, end);
			if (extract.length() > 0) {
				v.addElement(extract);
			}
			start = end + separator.length();

			// next round
			end = tostring.indexOf(separator, end + separator.length());
		}
		extract = tostring.substring(start, tostring.length());
		if (extract.length() > 0) {
			v.addElement(extract);
		}
		String splittedStr[] = new String[v.size()];

		for (int i = 0; i < v.size(); i++) {
			splittedStr[i] = (String) v.elementAt(i);
		}
		return splittedStr;
	}

	/**
	 * Replaces all appearances of a substring by another substring.
	 *
	 * @param srcstr
	 *            source string
	 * @param old
	 *            substring to be replaced
	 * @param repl
	 *            replacement string
	 * @return srcstr with all appearances of old substring replaced by repl,
	 *         or null if any argument is null.
	 */
	public static String replaceAll(final String srcstr, final String old, final String repl) {

		if (srcstr == null || old == null || repl == null) {
			return null;
		}
		StringBuffer dst = new StringBuffer("");
		String src = srcstr;
		int pos = 0, oldidx = 0;

		while ((oldidx = src.indexOf(old)) != -1) {

			String tmpStr = (oldidx == 0) ? repl : src.substring(pos, oldidx)
					+ repl;
			dst.append(tmpStr);
			src = src.substring(oldidx + old.length());
		}

		dst.append(src);
		return dst.toString();
	}

	public static String baseUrl (String aUrlString) {
		String url = aUrlString;
		if (url == null) {
			return "";
		}
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}

		int startIndex = url.length() - 1;

		while (startIndex >= 0) { // Keeps looking for a '/' or '\\' from the last char till the first char
			if (url.charAt(startIndex) != '/' && url.charAt(startIndex) != '\\') {
				startIndex--;
			} else {
				break;
			}
		}

		url = url.substring(0, startIndex + 1); // url is now from the first char till the '/' (this will include '/' also)
		if (url.equals("http://")) {// there is no '/' after the scheme in the given string
			url = hostRoot(aUrlString);
		}
		return url;
	}
	
	/**
	 * Returns the root domain of the given string ..
	 * for example
	 * input = "http://www.yahoo.com/anc/abc"
	 * output "http://www.yahoo.com/" ..
	 * Similarly
	 * input = "http://yahoo.com"
	 * output = "http://yahoo.com/"
	 *
	 * @param aUrlString
	 */
	public static String hostRoot(String aUrlString){
		String s = aUrlString;
		if(s == null)
			return "";

		if(s.startsWith("http://"))
			s = s.substring(7);

		int lenOfDoc = s.length();
		if(lenOfDoc == 0)
			return "";

		int i = 0;
		for(i = 0; i < lenOfDoc; i++){
			if(s.charAt(i) == '/' || s.charAt(i) == '\\')
				break;
		}
		if(i < lenOfDoc)
			s = s.substring(0,i+1);
		else
			s += '/';
		s = "http://" + s;
		return s;
	}


	/**
	 * Takes an input string and escapes non-ASCII and special characters so
	 * that it can be used as part of an Http request. Some special characters
	 * are dropped.
	 *
	 * @param keepURLReserved
	 *            should URL reserved characters like &amp;, = etc be kept as they are ?
	 */
	public static String encodeUrl(String aUrlString, boolean keepURLReserved) {

		try {
			char ch;
			String aStr = aUrlString;
		    
			int len = aStr.length();

			StringBuffer encStr = new StringBuffer();

			for (int offset = 0; offset < len; offset++) {

				ch = aStr.charAt(offset);
				int nr = 0 | (ch & 0xffff); // character code

				if (nr >= 0 && nr < 0x80) // 0000 0000 to 0000 007F
				{ // 0xxx xxxx
					switch (ch) {
					case ' ':
						encStr.append("+");
						break;
					case '\'':
						encStr.append("%27");
						break;
					case '~':
						encStr.append("%7E");
						break;
					case '=':
						if (keepURLReserved)
							encStr.append('=');
						else
							encStr.append("");
						break;
					case '<':
						encStr.append("");
						break;
					case '>':
						encStr.append("");
						break;
					case '\\':
						encStr.append("");
						break;
					case '{':
						encStr.append("");
						break;
					case '}':
						encStr.append("");
						break;
					case '[':
						encStr.append("");
						break;
					case ']':
						encStr.append("");
						break;
					case '^':
						encStr.append("");
						break;
					case ':':
						encStr.append("");
						break;
					case '/':
						encStr.append("");
						break;
					case '#':
						if (keepURLReserved)
							encStr.append('#');
						else
							encStr.append("%23");
						break;
					case '%':
						if (keepURLReserved)
							encStr.append('%');
						else
							encStr.append("%25");
						break;
					case '&':
						if (keepURLReserved)
							encStr.append('&');
						else
							encStr.append("%26");
						break;
					case '_':
						encStr.append('_');
						break;
					case '+':
						if (keepURLReserved)
							encStr.append('+');
						else
							encStr.append("%2B");
						break;
					default:
						encStr.append(ch);

						break;
					}
					continue;
				}
				if (nr > 0x7f && nr < 0x800) { // 0000 0080 to 0000 07FF
					// 110x xxxx 10xx xxxx
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte) (0xC0 | (ch >>> 6) & 0x1F)}));
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte) (0x80 | ch & 0x3F)}));
					continue;
				}
				if (nr > 0x7ff && nr < 0x10000) { // 0000 0800 to 0000 FFFF
					// 1110 xxxx 10xx xxxx 10xx xxxx
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte)(0xE0 | (ch >>> 12) & 0xF)}));
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte) (0x80 | (ch >>> 6) & 0x3F)}));
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte) (0x80 | ch & 0x3F)}));
					continue;
				}
				if (nr > 0xffff && nr < 0xfffff) { // 0001 0000 to 000F FFFE
					// 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte) (0xF0 | (ch >>> 18) & 7)}));
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte) (0x80 | (ch >>> 12) & 0x3F)}));
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte) (0x80 | (ch >>> 6) & 0x3F)}));
					encStr.append('%');
					encStr.append(toHex(new byte[]{(byte) (0x80 | ch & 0x3F)}));
					continue;
				}

			}
			return encStr.toString();
		} catch (Exception ex) {
		}
		return "";
	}

	static String toHex(byte[] hash) {
		char[] Digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',};

		if (hash == null || hash.length <= 0) {
			return null;
		}

		StringBuffer buf = new StringBuffer(hash.length << 1);
		for (int i = 0; i < hash.length; ++i) {

			buf.append(Digits[(byte) (((byte) ((byte) (hash[i] & 0xf0)) >>> 4) & 0xf)]);
			buf.append(Digits[(byte) (hash[i] & 0xf)]);
		}
		return new String(buf);
	}

	/**
	 * Takes bytes in UTF-8 format and constructs the string from them.
	 * Unrecognised lead bytes are replaced by '-'.
	 *
	 * @param bytes
	 *            in the UTF-8 format
	 * @return java.lang.String
	 */
	public static String fromUtf8(byte bytes[]) {
		StringBuffer aString = new StringBuffer();
		for (int i = 0, nBytes = bytes.length; i < nBytes; i++) {
			char c = 0;
			if ((bytes[i] & 0x80) == 0x00) { // 0xxx xxxx
				c = (char) (0x00 | (bytes[i] & 0x7F));
				aString.append(c);
				continue;
			}
			if ((bytes[i] & 0xE0) == 0xC0) {// 110x xxxx 10xx xxxx
				c |= ((bytes[i++] & 0x1F) << 6);
				c |= (bytes[i] & 0x3F);
				aString.append(c);
				continue;
			}
			if (((bytes[i] & 0xF0) == 0xE0)) { // 1110 xxxx 10xx xxxx 10xx xxxx
				c |= ((bytes[i++] & 0x0F) << 12);
				c |= ((bytes[i++] & 0x3F) << 6);
				c |= (bytes[i] & 0x3F);
				aString.append(c);
				continue;
			}
			if ((bytes[i] & 0xF8) == 0xF0) { // 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
				int code = ((bytes[i++] & 0x07) << 18);
				code |= ((bytes[i++] & 0x3F) << 12);
				code |= ((bytes[i++] & 0x3F) << 6);
				code |= (bytes[i] & 0x3F);
				// Beyond 0xFFFF a character takes a surrogate pair.
				aString.append((char) (0xD800 + ((code - 0x10000) >> 10)));
				aString.append((char) (0xDC00 + (code & 0x3FF)));
				continue;
			}
			aString.append('-');
		}

		return aString.toString();
	}

	/**
	 * Takes a string and converts to UTF-8 format. This function is the normal
	 * equivalent of aStr.getBytes("UTF-8").
	 *
	 * @param aStr
	 *            java.lang.String
	 * @return UTF-8 bytes
	 */
	public static byte[] toUtf8Bytes(String aStr) {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int len = aStr.length();
			for (int offset = 0; offset < len; offset++) {
				int nr = 0 | (aStr.charAt(offset) & 0xffff);

				if (nr >= 0 && nr < 0x80) // 0000 0000 to 0000 007F
				{ // 0xxx xxxx
					out.write((byte) nr);
					continue;
				}
				if (nr > 0x7f && nr < 0x800) { // 0000 0080 to 0000 07FF
					// 110x xxxx 10xx xxxx
					out.write((byte) (0xC0 | (nr >>> 6) & 0x1F));
					out.write((byte) (0x80 | nr & 0x3F));
					continue;
				}
				if (nr > 0x7ff && nr < 0x10000) { // 0000 0800 to 0000 FFFF
					// 1110 xxxx 10xx xxxx 10xx xxxx
					out.write((byte) (0xE0 | (nr >>> 12) & 0xF));
					out.write((byte) (0x80 | (nr >>> 6) & 0x3F));
					out.write((byte) (0x80 | nr & 0x3F));
					continue;
				}
				if (nr > 0xffff && nr < 0xfffff) { // 0001 0000 to 000F FFFE
					// 1111 0xxx 10xx xxxx 10xx xxxx 10xx xxxx
					out.write((byte) (0xF0 | (nr >>> 18) & 7));
					out.write((byte) (0x80 | (nr >>> 12) & 0x3F));
					out.write((byte) (0x80 | (nr >>> 6) & 0x3F));
					out.write((byte) (0x80 | nr & 0x3F));
					continue;
				}
			}
			out.flush();
		} catch (Exception e) {
		}
		return out.toByteArray();
	}
	
	/**
	 * Returns true if one of the words is in the passed string
	 */
	public static boolean containsAny(String[] aWordArray,String aWord) {		
		for(int i=0 ; i< aWordArray.length; i++){
			if(aWord.indexOf(aWordArray[i])>= 0)
				return true;
		}
		return false;
	}
	
	/**
	  * Puts a string at the front of a delimiter-separated list, removing an
	  * earlier occurrence of it, and keeps at most the given number of entries.
	  * If the list is "0", only the new entry is returned.
	  * @param aPageEntries is the delimiter-separated list of entries
	  * @param aStrToBeInserted is the string to become the first entry -> if this is already
	  * present it is deleted from its old place.
	  * @param aMaxLimit is the maximum number of permissible entries
	  */
	public static String limitEntries(String aPageEntries,String aStrToBeInserted, int aMaxLimit) {
		int maximumEntries = aMaxLimit;
		String pageEntries = aPageEntries;
		String strToBeInserted = aStrToBeInserted;
		String delimiter = "__|__";
		if(pageEntries.equals("0")) {
			return strToBeInserted + delimiter;
		}		
		String entriesAfterStrRemoved = removeEntry(pageEntries,strToBeInserted);
		String sourceStringWithStrToBeInserted = strToBeInserted + delimiter + entriesAfterStrRemoved;
		String[]  stringArray = splitString(sourceStringWithStrToBeInserted, delimiter);
		if(stringArray.length > maximumEntries) {
		   String correctedPageEntries = "";
		   for(int i=0;i<maximumEntries;i++) {
			   correctedPageEntries = correctedPageEntries + stringArray[i] + delimiter;
		   }
		   sourceStringWithStrToBeInserted = correctedPageEntries; 
		}
		return sourceStringWithStrToBeInserted;		
	}//limitEntries

	/**
	  * Removes an entry from a "__|__"-terminated list. It is matched with the delimiter on
	  * both sides, so an entry that ends another is left alone.
	  */
	public static String removeEntry(String aPageEntries,String anEntry) {
		String delimiter = "__|__";
		return replaceAll(delimiter+aPageEntries,delimiter+anEntry+delimiter,delimiter).substring(delimiter.length());
	}//removeEntry


}
