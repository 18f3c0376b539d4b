/*
 * Turns a parsed page into a laid-out ParseState of display items, focusable entries and marker
 * spans; the page arrives as a Vector that mixes tag objects and text strings. parse walks the
 * elements once, in order. Tag cases set flags and pending values (an open link, a form request, a
 * select group, an anchor), and these decide how the text strings after them are added. Every item
 * takes the next result.index as its id, and addLine moves the shared cursor to the item's
 * bottom-right corner, so items must be added in reading order. Relative URLs go through
 * resolveUrl against the host root and base path taken from location.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class DocumentBuilder {

    /**
     * Set by an onevent opening tag; cleared by its close or by the first go inside it.
     */
    private boolean inOnEvent = false;
    private boolean inTitle = false;
    /**
     * Flips after each ordinary link, so consecutive links get marker types 13 and 14 in turn.
     */
    private boolean alternate = true;
    private boolean inEmphasis = false; //是否处于强调模式，<b>
    /**
     * One instance is filled and returned by every call; parse writes into it rather than creating
     * a new one.
     */
    private final ParseState result = new ParseState();
    /**
     * Resolved href of the open a tag; while it is set, non-blank text becomes link entries
     * instead of plain text.
     */
    private String pendingLink = null;
    /**
     * Request collected for an open anchor; go and postfield fill it, and the anchor close turns
     * it into an entry.
     */
    private RequestBuilder currentForm = null;
    /**
     * Request of the open form; inputs and selects put their items in its params, and without it
     * they go to result.params or are dropped.
     */
    private HttpRequest currentSubmit = null;
    /**
     * The open select, or the radio group built for the current form; text after an option or a
     * radio is stored in its options.
     */
    private OptionItem currentSelect = null;
    /**
     * Option value, or resolved onpick URL, that becomes the key for the next text in
     * currentSelect.options.
     */
    private String pendingValue = null;
    private String radioValue = null;
    /**
     * Last non-blank text inside the open anchor, used as its label; anchorHref holds go's href
     * until the anchor closes.
     */
    private String anchorText = null;
    private String anchorHref = null;
    /**
     * Layout cursor where the next item starts; addLine sets it to the last item's right and
     * bottom edges.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Rank of the best next-page link found so far; -1 means none, and a link must beat it
     * strictly to be recorded.
     */
    private int bestPriority = -1;

    /**
     * Returns result filled from elements, or null after resetting result if any exception is
     * thrown. On both paths the finally block clears the pending form, link, select and anchor
     * state, so none of it carries into the next call.
     */
    final ParseState parse(final Vector elements, String pageUrl, String location, String contentType) {

        try {

            result.url = pageUrl;

			// The query is stripped before the base path is taken, so relative links resolve
			// against the path alone. result.hostRoot serves links starting with "/", and
			// result.basePath serves all other relative ones.
			if (location != null) {
				result.hostRoot = StringUtil.hostRoot(location);
				int iqPos;
				if ((iqPos = location.indexOf('?')) != -1)
					location = location.substring(0, iqPos);
				result.basePath = StringUtil.baseUrl(location);
			}

            for (final Enumeration it = elements.elements(); it.hasMoreElements();) {

				Object elem = it.nextElement();
				if (elem instanceof FieldStore) {


					final FieldStore tag = (FieldStore) elem;

					switch (tag.code) {

						case 25: { //form
							// State 2 is treated as a closing tag; closing a form also ends any
							// select or radio group inside it.
							if (tag.state != 2) {
								final String action = tag.getValue("action");
								final String method = tag.getValue("method");

								if (action != null) {
									currentSubmit = new HttpRequest();
									currentSubmit.url = resolveUrl(action, result.hostRoot, result.basePath);
									// POST matches in any letter case; otherwise the request keeps
									// HttpRequest's default method.
									if (method != null && method.toUpperCase().equals("POST")) {
										currentSubmit.method = "POST";
									}
								}
							} else {
								currentSubmit = null;
								currentSelect = null;
							}
						}
						break;

						case 2: { //meta
							final String httpEquiv = tag.getValue("http-equiv");
							String content;
							if (httpEquiv != null && httpEquiv.toLowerCase().equals("refresh")
									&& (content = tag.getValue("content")) != null && content.length() > 3) {
								final int semiPos = content.indexOf(';');
								final int urlPos = content.toUpperCase().indexOf("URL=");
								// Both separators must come after the first character. For
								// example, content "5;URL=next" gives semiPos 1, urlPos 2, delay 5
								// << 1 = 10 and redirect "next"; a non-numeric delay skips both
								// assignments.
								if (semiPos > 0 && urlPos > 0) {
									try {
										result.delay = Integer.parseInt(content.substring(0, semiPos)) << 1;
										result.redirect = content.substring(urlPos + 4, content.length());
									} catch (Exception e) {
									}
								}
							}
						} break;

						case 1:  //head
						case -5: //div
						case 9:  // p
						case 4:  //ul
						case 34: //hr
						case 6: {//tr
							newLine();
						} break;

						case 3: //br
							newLine();
					break;

						case 35: //title
							// Only state 1 opens a title; any other state ends it and starts a new
							// line.
							if (tag.state == 1) {
								inTitle = true;
							} else {
								inTitle = false;
								newLine();
							}
						break;

						case 16: //a
							if (tag.state == 1) {
								final String href = tag.getValue("href");
								// javascript: hrefs leave pendingLink as it was.
								if (href != null && !href.startsWith("javascript:")) {
									pendingLink = resolveUrl(href, result.hostRoot, result.basePath);
								}
							} else {
								pendingLink = null;
							}
						break;

						case 20: //img
							// No image item is made when imageMode is 2 or for a closing tag. The
							// icon depends on whether the image sits inside a link, while the real
							// src is kept in the ImageItem and its index goes to imageIds.
							if (ReaderCanvas.imageMode != 2 && tag.state != 2) {
								final String src = resolveUrl(tag.getValue("src"), result.hostRoot, result.basePath);
								final Image icon;
								if (pendingLink == null) {
									icon = ReaderCanvas.buttonFocusImage;
								} else {
									icon = ReaderCanvas.buttonImage;
								}
								result.imageIds.addElement(new Integer(result.index));
								final Slot slot = new Slot();
								slot.type = 1;
								slot.intValue = result.index;
								slot.stringValue = pendingLink;
								final ImageItem image = new ImageItem(cursorX, cursorY, icon, result.index++, src);
								slot.objectValue = image;
								addItem(slot);
								addLine(image);
							}
						break;

						case 42: //onevent
							if (tag.state != 2) {
								// The delay is zeroed here; the redirect itself comes from the
								// first go inside.
								result.delay = 0;
								inOnEvent = true;
							} else {
								inOnEvent = false;
							}
						break;

						case 43: //go
							if (tag.state != 2) {
								String v = tag.getValue("href");
								if (inOnEvent) {
									// Only the first go inside onevent sets the redirect, and href
									// wins over action.
									inOnEvent = false;
									if (v != null && v.length() > 1) {
										result.redirect = v;
									} else {
										if ((v = tag.getValue("action")) != null && v.length() > 1) {
											result.redirect = v;
										}
									}
								} else if (currentForm != null) {
									String method = tag.getValue("method");
									if (method != null) {
										currentForm.method = method.toUpperCase();
									}
									anchorHref = v;
								}
							}
						break;

						case 44: //anchor
							if (tag.state != 2) {
								currentForm = new RequestBuilder();
							} else {
								// An anchor needs both a go href and some text to yield an entry.
								// The entry takes the current index, which addText then gives to
								// the label item, and a POST method on the closing tag overrides
								// go's method.
								if (currentForm != null && anchorText != null && anchorHref != null) {
									final Slot slot = new Slot();
									slot.intValue = result.index;
									slot.type = 10;
									slot.stringValue = resolveUrl(anchorHref, result.hostRoot, result.basePath);
									slot.objectValue = currentForm;
									addItem(slot);
									addText(anchorText, (byte) 2, true);
									final String method = tag.getValue("method");
									tag.getValue("accept-charset");
									if (method != null && method.toUpperCase().equals("POST")) {
										currentForm.method = "POST";
									}
								}
								// Cleared even when no entry was made, so text after the anchor is
								// not captured as its label.
								anchorText = null;
								currentForm = null;
								anchorHref = null;
							}
						break;

						case 45: //postfield
							if (tag.state != 2) {
								if (currentForm != null) {
									final String name = tag.getValue("name");
									final String value = tag.getValue("value");
									// Pairs with a missing name or value are dropped.
									if (name != null && value != null) {
										currentForm.params.put(name, value);
									}
								}
							}
						break;

						case 46: { //prev
							if (tag.state != 2) {
								final Slot slot = new Slot();
								slot.intValue = result.index;
								slot.type = 16; //link
								slot.stringValue = "prev";
								// The entry's index is the one addText gives the label right
								// after.
								addItem(slot);
								addText("\u540e\u9000", (byte) 1, true);
							}
						} break;

						case 39: {//card
							if (tag.state == 1) {
								final String ontimer = tag.getValue("ontimer");
								// An ontimer of one character or less is ignored.
								if (ontimer != null && ontimer.length() > 1) {
									result.redirect = ontimer;
								}
								tag.getValue("id");
								// The title attribute is shown as a type-16 text line; a missing
								// title adds nothing because addText returns on null.
								result.title = tag.getValue("title");
								addText(result.title, (byte) 16, false);
							}
						} break;

						case 41: { //timer
							final String url = tag.getValue("value");
							if (url != null && url.length() > 0) {
								try {
									// Divided by 5 so that it lands on the same scale as meta
									// refresh: value 50 gives 10, the same as a 5-second refresh.
									result.delay = Integer.parseInt(url) / 5;
								} catch (Exception micro) {
								}
							}
						} break;

						case 40: //wml
						case 32: //body
						case 33: //table
							newLine();
							break;

						case 14: //strong
						case 19: //font
						case 15: //b
						case 10: //h1
						case 11: //h2
						case 21: //i
						case 38: { //span
							// Emphasis is a single flag, not a depth, so closing any of these tags
							// ends it, even inside another of them.
							if (tag.state == 1) {
								inEmphasis = true;
							} else {
								inEmphasis = false;
							}
						} break;

						case 27: { //select
							if (tag.state != 2) {
								final String multi = tag.getValue("multiple");

								final String name = tag.getValue("name");
								// A select needs a name. Inside a form its item goes into the
								// request params, otherwise into result.params.
								if (name != null) {
                                    final Slot slot = new Slot();
									slot.intValue = result.index;
									slot.type = 5; //select

									currentSelect = new OptionItem(cursorX, cursorY, multi, name, null, result.index++);
									// The marker starts and ends at the item's top, so its span is
									// one lineHeight tall.
									addMarker(currentSelect.y, currentSelect.y, (byte) 5);
									slot.objectValue = currentSelect;
									addItem(slot);

									if (currentSubmit == null) {
										result.params.put(name, currentSelect);
									} else {
										currentSubmit.params.put(name, currentSelect);
									}
									addLine(currentSelect);
								}
							} else if (currentSelect != null) {
								currentSelect = null;
							}

						} break;

						case 37: //option
							// An onpick option marks the select as checked and keys its text by
							// the resolved URL instead of by value. A closing option, or one
							// outside a select, clears pendingValue so later text is not taken as
							// a label.
							if (tag.state != 2 && currentSelect != null) {
								final String value = tag.getValue("value");
								final String onpick = tag.getValue("onpick");
								if (onpick != null) {
									currentSelect.checked = true;
									pendingValue = resolveUrl(onpick, result.hostRoot, result.basePath);
								} else {
									pendingValue = value;
								}
							} else pendingValue = null;
							break;

						case 26: //input
						case 30: { //textarea
							if (tag.state != 2) {
								final String name = tag.getValue("name");

								String value = tag.getValue("value");
								// A missing value becomes an empty string, but a textarea always
								// gets null.
								if (value == null) {
									value = "";
								}
								String type = tag.getValue("type");

								//textarea
								if (tag.code == 30) {
									type = "text";
									value = null;
								}
								// Types under three letters, such as "tx", fall back to text.
								if (type == null || type.length() < 3) {
									type = "text";
								}

								type = type.toLowerCase();

								if (type.equals("hidden")) {
									// Hidden fields are kept only inside a form and add no visible
									// item.
									if (currentSubmit != null) {
										currentSubmit.params.put(name, value);
									}
								} else if (type.equals("radio")) {
									if (currentSubmit != null) {
										// The first radio in a form creates the group. Later
										// radios reuse it until the form or a select closes, and
										// each radio's value keys the text after it.
										if (currentSelect == null) {
											final Slot slot = new Slot();
											slot.intValue = result.index;
											slot.type = 5;

											currentSelect = new OptionItem(cursorX, cursorY, null, name, null, result.index++);
											addMarker(currentSelect.y, currentSelect.y, (byte) 5);
											slot.objectValue = currentSelect;
											addItem(slot);
											currentSubmit.params.put(name, currentSelect);
											addLine(currentSelect);
										}
										radioValue = value;
									}
								} else if (type.equals("checkbox")) {
									if (currentSubmit != null) {
										// The raw checked attribute, possibly null, is passed to
										// CheckBoxItem.
										final String check = tag.getValue("checked");

										final Slot slot = new Slot();
										slot.intValue = result.index;
										slot.type = 3;
										final CheckBoxItem checkItem = new CheckBoxItem(cursorX, cursorY, name, value, check, result.index++);
										slot.objectValue = checkItem;
										addItem(slot);
										currentSubmit.params.put(name, checkItem);
										addLine(checkItem);

									}
								} else if (type.equals("text") || type.equals("password")) {
									final Slot slot = new Slot();
									slot.intValue = result.index;
									slot.type = 21;

									final boolean ispwd = type.equals("password");
									final TextInputItem ti = new TextInputItem(cursorX, cursorY, name, value, result.index++, ispwd);
									ti.setDisplayText(value);
									addMarker(ti.y, ti.y, (byte) 21);
									slot.objectValue = ti;
									addItem(slot);
									// Text and password fields are kept even outside a form, in
									// result.params.
									if (currentSubmit == null) {
										result.params.put(name, ti);
									} else {
										currentSubmit.params.put(name, ti);
									}
									addLine(ti);
								} else if (type.equals("image") || type.equals("submit") || type.equals("button")) {
									// Buttons need a form. The wrapper gets the raw value, while
									// the shown label falls back to a fixed string when the value
									// is empty.
									if (currentSubmit == null) break;
									final TextWrapper linkWrapper = new TextWrapper(currentSubmit, value, name);
									if (value == null || value.length() == 0) {
										value = "\u63d0\u4ea4";
									}
									final Slot slot = new Slot();
									slot.intValue = result.index;
									slot.type = 8;
									slot.objectValue = linkWrapper;
									addItem(slot);
									addText(value, (byte) 2, true);
								}
							}
							break;
						}
					}
				} else if (pendingLink != null && ((String) elem).trim().length() > 0) {
					// Blank text in a link gives no item, so it gets no entry either.
					final Slot slot = new Slot();
					slot.intValue = result.index;
					slot.type = 16; //link
					slot.stringValue = pendingLink;
					addItem(slot);
					final String text = (String) elem;
					// remember the best-ranked "next page" style link
					if (ReaderCanvas.preread && text.length() < 8 && text.charAt(0) == '\u4e0b') {
						int priority = -1;
						if (text.indexOf("\u5f20") > 0) {
							priority = 7;
						} else if (text.indexOf(39029) > 0) {
							priority = 6;
						} else if (text.indexOf(31687) > 0) {
							priority = 4;
						} else if (text.indexOf(33410) > 0) {
							priority = 3;
						} else if (text.indexOf(31456) > 0) {
							priority = 2;
						} else if (text.indexOf(21367) > 0) {
							priority = 1;
						}
						if (priority > bestPriority) {
							result.nextPageItem = slot.intValue;
							result.nextPageUrl = slot.stringValue;
							bestPriority = priority;
						}
					}
					addText(text, (byte) 1, true);
				} else if (currentForm != null) {
					// Inside an anchor, text is not laid out; the last non-blank piece is kept
					// untrimmed as the label added on close.
					String text = ((String) elem).trim();
					if (text.length() > 0) {
						anchorText = (String) elem;
					}
				} else if (pendingValue != null && currentSelect != null) {
					// Option and radio labels are trimmed and stored in the group, not laid out as
					// text.
					final String text = ((String) elem).trim();
					currentSelect.options.put(pendingValue, text);
				} else if (radioValue != null && currentSelect != null) {
					final String text = ((String) elem).trim();
					currentSelect.options.put(radioValue, text);
				}
				else if (inTitle) {
					// Each text piece inside title replaces result.title, so the last one wins.
					result.title = (String) elem;
					addText(result.title, (byte) 16, false);
				} else if (inEmphasis) {
					addText((String) elem, (byte) 26, false);
				} else { //plain text
					addText((String) elem, (byte) 0, false);
				}
			}

			// Page height is the cursor plus two text lines, e.g. fontHeight 12 and lineSpacing 2 add
			// 28.
			result.totalHeight = cursorY + ((ReaderCanvas.fontHeight + ReaderCanvas.lineSpacing) << 1);
		} catch (Exception e) {
			result.reset();
			return null;
		} finally {
			// Emptied on both paths, so the caller's Vector is consumed by the call.
			elements.removeAllElements();
			pendingLink = null;
			currentForm = null;
			currentSubmit = null;
			currentSelect = null;
			pendingValue = null;
			radioValue = null;
			anchorText = null;
			anchorHref = null;
		}
		return result;
	}

	/**
	 * Advances only when something already sits on the current line, so a run of block tags gives
	 * one break, not several.
	 */
	private void newLine() {
		if (cursorX != 0) {
			cursorX = 0;
			cursorY += ReaderCanvas.lineHeight;
		}
	}

	/**
	 * Trims cargo and skips it if blank; otherwise lays it out as a WrappedText at the cursor with
	 * the next index, then picks a marker. For plainKind text, a leading '<' gives 25. Links (type
	 * 1) give 12 or 15 by their first character, or else alternate 13 and 14. Plain text (type 0)
	 * shorter than one line gives 12, or 15 when it starts with an ASCII character and has under
	 * 10 characters. Every other case gets a marker of its own type.
	 */
	private void addText(String cargo, final byte type, final boolean bold) {
		if (cargo == null || cargo.length() <= 0) { return; }

		cargo = cargo.trim();
		if (cargo.length() == 0) {
			return;
		}

		final WrappedText textItem = new WrappedText(cursorX, cursorY, cargo, bold, result.index++, type);
        final char first = cargo.charAt(0);

		if (textItem.kind == ReaderCanvas.plainKind && first == '<') {
			addMarker(textItem.y, textItem.bottom, (byte) 25);
		} else if (textItem.kind == ReaderCanvas.plainKind && type == 1) {
			if (first == '\u3010') {
				addMarker(textItem.y, textItem.bottom, (byte) 12);
			} else if (first == '['
					|| first == '*') {
				addMarker(textItem.y, textItem.bottom, (byte) 15);
			} else if (alternate) {
				addMarker(textItem.y, textItem.bottom, (byte) 13);
				alternate = !alternate;
			} else {
				addMarker(textItem.y, textItem.bottom, (byte) 14);
				alternate = !alternate;
			}
		} else if (textItem.kind == ReaderCanvas.plainKind && type == 0) {
			if (textItem.bottom - textItem.y < ReaderCanvas.lineHeight) {
				if (first == '\u3010') {
					addMarker(textItem.y, textItem.bottom, (byte) 12);
				} else if (first < 128 && cargo.length() < 10) {
					addMarker(textItem.y, textItem.bottom, (byte) 15);
				}
			}
		}
		else addMarker(textItem.y, textItem.bottom, type);
		addLine(textItem);
	}

	private void addMarker(final int start, final int end, final byte _byte) {
		// Types 0, 1 and 26 produce no span.
		if (_byte == 0 || _byte == 1 || _byte == 26) return;
		final Span seg = new Span();
		seg.type = _byte;
		seg.position = start;
		// One lineHeight is added to cover the last line: start 40, end 40 and lineHeight 14 give
		// 14.
		seg.length = end - start + ReaderCanvas.lineHeight;
		result.lines.addElement(seg);
	}

	private void addLine(final FormItem item) {
		// The cursor jumps to this item's right and bottom, so each item must be built at the
		// cursor before this call.
		result.items.addElement(item);
		cursorX = item.right;
		cursorY = item.bottom;
	}

	private void addItem(final Slot slot) {
		result.entries.addElement(slot);
		// The first slot added fixes selectedEntry at its position in entries and focusedItem at its index.
		if (result.selectedEntry < 0) {
			result.selectedEntry = result.entryCount;
			result.focusedItem = slot.intValue;
		}
		// Counts every slot added here, giving the position the next one will have in entries.
		result.entryCount++;
	}

	public static String resolveUrl(String _href, String _hostPrefix, String _basePath) {

		if (_href == null || _href.length() <= 0) {
			return "#";
		}

		String href = _href.trim();

		if (href.startsWith("http://")) {
			return href;
		} else if (href.startsWith("https://")) {
			return href;
		} else if (href.equals("prev")) {
			return href;
		} else if (href.startsWith("ss:")) {
			return href;
		} else if (href.charAt(0) == '#') {
			return href;
		} else if (href.startsWith("sms:")) {
			return href;
		} else if (href.startsWith("tel:")) {
			return href;
		} else if (href.startsWith("wtai:")) {
			// wtai://wp/mc;
			// wtai://wp//mc;
			if (href.startsWith("wtai://wp//mc;")) {
				href = "tel:" + href.substring(14);
			} else if (href.startsWith("wtai://wp/mc;")) {
				href = "tel:" + href.substring(13);
			}
			return href;
		}

		int p;
		if ((p = href.indexOf('#')) != -1) {
			href = href.substring(0, p);
		}

		href = StringUtil.replaceAll(href, "&amp;", "&");

		int p_1 = href.indexOf('=');
		if (p_1 > 0) {
			// The '=' itself is part of the encoded tail, so "a.php?x=1 2" keeps "a.php?x" and
			// passes "=1 2" to encodeUrl.
			String _key = href;
			_key = _key.substring(0, _key.indexOf('='));
			String _value = href;
			_value = _value.substring(_value.indexOf('='));

			_value = StringUtil.encodeUrl(_value, true);
			href = _key + _value;
		}

		// A leading slash or backslash is dropped before _hostPrefix is prepended.
		if (href.startsWith("/") || href.startsWith("\\")) {
			return _hostPrefix + href.substring(1);
		} else if (href.startsWith("./")) {
			return _basePath + href.substring(2);
		} else if (href.startsWith("..")) {
			int lastPos = _basePath.length();
			String path = _basePath;
			path = path.substring(0, lastPos - 1);

			while (href.startsWith("..")) {
				href = href.substring(3);

				lastPos = path.lastIndexOf('/', lastPos - 1);
				if (lastPos != path.indexOf("//") + 1) {
					path = path.substring(0, lastPos + 1);
				} else {
					if (!path.endsWith("/")) {
						path += "/";
					}
				}
			}
			return path + href;
		}
		// Anything else, such as a bare name or "?q=1", is appended to _basePath.
		return _basePath + href;
	}
}
