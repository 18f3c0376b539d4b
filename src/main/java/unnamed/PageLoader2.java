package unnamed;

import com.jalrenex.SSC;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * Loads the contents of a URL and gives the resulting WML stream to 
 * DocumentBuilder for building and displaying a document.
 * 
 */
public final class PageLoader2 extends Thread
{
    /**
     * Optionally specifies the encoding of text data. Byte arrays
     * are decoded as text before they are parsed as XML
     */
    private String encoding = null;
    /**
	 * Page request (address/url of the page is a property of request)
	 */
    private PageRequest request = null;
    /**
     * Pending page request, may be redirected
     */
    private PageRequest pendingRequest = null;     
    /**
     * Waiting or loading
     */
    boolean waiting = true;
    boolean ready = true;
    /**
     * Content type (MIME type) of the input stream provided by the connection.
     */
    private String contentType = null;
    /**
     * The network connection used to retrieve the resource.
     */
    private HttpConnection connection = null;
    /**
     * The input stream provided by the connection.
     */
    private InputStream inputStream = null;
    /**
     * Stream for sending data to the server
     */
    private OutputStream outputStream = null;
    /**
     * Indicates whether this loader is still active (not cancelled)
     */
    private boolean active = true;
    /**
	 * Is server redirection check needed?
	 */
    private boolean redirectCheck = true;
    /**
     * Retry last failed connection using a different method
     */
    private boolean retryDirect = true;
    /**
     * 是否使用代理网关
     */
    private boolean useProxy = true;
    /**
     * Content types we can handle, after stripping out encoding
     */
    private static final String [] displayableTypes = {
    	"wap", "8", "html", "txt", "xml"
    };
    /**
     * Page view being loaded
     */
    PageTab view = null;
    /**
	* Loader thread is running and waiting for pages to load
	*/
	boolean running = true;
	/**
	 * Links from one page to another need a 'Referer' header, so we 
	 * need to keep hold of this until we've loaded the next file. It may 
	 * also need to be cleared if the server supplies an alternative 
	 * location (302 Temporarily Moved).
	 */
	private String referer = null;
	/**
	 * The server url prefix.
	 */
	public static String serverUrl = "http://home.example/";
	/**
	 * Key received with a keyword query
	 */
	public static String accessKey = null;
	/**
	 * Server url received with a keyword query
	 */
	public static String fallbackUrl = "http://home.example/";
	/**
	 * Label text received with a keyword query
	 */
	public static String searchLabel = "<随身查";
	/**
	 * 真实地址跳转模式
	 */
	public static boolean linkMode = false;
	/**
	 * Appended to every requested URL
	 */
	private static String queryString = "";
	
	/**
	 * Run the download loop
	 */
	public final synchronized void run()
	{
		while(running) {
			try {
				active = true;
				waiting = true;
				if(!ready) {
					// The first pass skips waiting because ready starts true. wait() releases the
					// monitor so that load() can set the request and call notify().
					wait();
				}
			} catch (Exception e) {
			}
            waiting = false;
            // From here on every pass of the outer loop waits for load() or an interrupt.
            ready = false;
			// download URL, follow redirects
			while(pendingRequest != null) {
				try {
					// Current request being serviced
					PageRequest hr = pendingRequest;
					// Connection mode: 0 automatic, 1 proxy, 2 direct
					if(ReaderCanvas.networkMode == 0) {
						if (!request.rawMode)
							view.statusText = "自动选网";
					} else if(ReaderCanvas.networkMode == 1) {
						if (!request.rawMode)
							view.statusText = "使用代理";
						useProxy = true;
						queryString = "";
					} else if (ReaderCanvas.networkMode == 2) {
						if (!request.rawMode)
							view.statusText = "直连网络";
						useProxy = false;
						queryString = "";
					}
					if (!active) {
						pendingRequest = null;
						// The continue re-tests pendingRequest, which is now null, so a cancelled
						// loader leaves the inner loop.
						continue;
					}
					String url = hr.url;

					try {
						// retrieve page data
						if ((hr != null) && (url != null) && (url.trim().length() > 0)) {
							// Parse URL into server name and path.
							String method = hr.method;
							byte [] body = hr.body;
							String host = url;
							// Remove protocol
							String httpProtocol = "http://";
							if (host.toLowerCase().startsWith(httpProtocol)) {
								host = host.substring(httpProtocol.length());
							}
							String file = "";
							String port = "80";
							int slash = host.indexOf('/');
							if (slash > 0) {
								file = host.substring(slash);
								host = host.substring(0, slash);
							}
							int colon = host.indexOf(':');
							if (colon >= 0) {
								port = host.substring(colon + 1);
								host = host.substring(0, colon);
							}
							String realUrl = null;
							if (useProxy) {
								// The setting ssc.gateway (host:port) replaces the operator's gateway
								String gateway = System.getProperty("ssc.gateway");
								// Proxy mode sends only the path to the gateway. The real host and
								// port go in X-Online-Host below.
								realUrl = (gateway == null ? "http://10.0.0.172:80" : "http://" + gateway) + file;
							} else {
								realUrl = hr.url;
							}
							// Fetch content
							if (method.equals("POST")) {
								connection 
									=  (HttpConnection)Connector.open(realUrl + queryString, Connector.READ_WRITE, true);
								connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
								connection.setRequestProperty(
									"Content-Length", 
									Integer.toString((body!=null?body.length:0)));
							} else { // GET
								connection 
									=  (HttpConnection)Connector.open(realUrl + queryString, Connector.READ, true);
							}
							connection.setRequestMethod(method);
							// Tell the gateway which host is being retrieved
							if (useProxy) {
								connection.setRequestProperty("X-Online-Host", host + ':' + port);
							}
							connection.setRequestProperty("Accept", 
                                 "text/vnd.wap.wml,*/*"
							);
							connection.setRequestProperty("Accept-Encoding", "gzip;q=1.0, identity;q=0.8");
							if (referer == null) {
								if(view.currentUrl().indexOf("http://secure.example")==0) {
									connection.setRequestProperty("Referer", url);
									
								} else {
									connection.setRequestProperty(
											"Referer", view.currentUrl());
								}
							} else {
								connection.setRequestProperty("Referer", referer);
							}
							// 发送数据
							if ("POST".equals(method) && body != null) {
								// Under 1000 bytes the size is shown in bytes, otherwise in whole
								// kB. For example, 2500 bytes shows "2 kB".
								if(body.length / 1000 == 0)
									view.statusText = "\u53D1"+(body.length % 1000) + "\u5B57\u8282";
								else if(body.length / 1000 != 0)
									view.statusText = "\u53D1"+(body.length / 1000) + " kB";
								outputStream = connection.openOutputStream();
								outputStream.write(body);
								// The sent count adds a fixed overhead per request on top of the
								// body.
								ReaderCanvas.bytesSent += (body.length + ReaderCanvas.overheadBytes);
								outputStream.close();
	                            outputStream = null;							
							}
							
							int respCode = connection.getResponseCode();
							String refresh;
							switch (respCode) {
								case HttpConnection.HTTP_OK: // 200
									referer = null;
									System.out.println("22222222222hr.url="+request.url);
									if ((request.url.indexOf("indexssc.jsp") < 0) && (request.url.startsWith("http://")) && (accessKey != null)) {
										linkMode = true;
									} else {
										linkMode = false;
									}
									// In automatic mode, the first successful load stores the mode
									// that worked (1 proxy, 2 direct) so later loads skip
									// auto-selection.
									if(ReaderCanvas.networkMode == 0 &&
										respCode > 150) {
										if (useProxy) {
											ReaderCanvas.networkMode = 1;
										} else {
											ReaderCanvas.networkMode = 2;
										}
										saveMode(ReaderCanvas.networkMode);
									}
									
									if(redirectCheck &&
										(refresh = connection.getHeaderField("Server")) != null)
									{
										if(refresh.indexOf("WebLogic") >= 0) {
											// Redirect to operator page, turn off redirection checking
											redirectCheck = false;
											view.statusText = "运营商转向";
											// The same request is repeated once. redirectCheck is
											// now false, so the repeated response is not checked
											// again.
											pendingRequest = hr;
											continue;
										}											
									}
									if((refresh = connection.getHeaderField("Refresh")) != null) 
									{
										int secs = refresh.indexOf(';');
										int url1 = refresh.indexOf("URL=");
										if(secs > 0 && url1 > 0) {
											try {
												// The delay is doubled. For example, "5;URL=/next"
												// gives pendingDelay 10 and pendingUrl "/next". Both
												// ';' and "URL=" must come after index 0.
												view.pendingDelay = Integer.parseInt(refresh.substring(0, secs)) << 1;
												view.pendingUrl = refresh.substring(url1 + 4, refresh.length());
											} catch (Exception e){
												//No exception handler
											}          		
										}
									}
									// Initialize variable to control stream handler for document parsing
									contentType = connection.getHeaderField("Content-Type");
									// Compared in lowercase; a missing type counts as none we can show
									contentType = contentType == null ? "" : contentType.toLowerCase();
			
									// A raw request that gets a text or WML response is treated as
									// an operator page and fetched once more.
									if(request.rawMode && redirectCheck &&
										url.indexOf("baidu.com") < 0 &&
										(contentType.indexOf("text") >= 0 || 
										contentType.indexOf("wml") >= 0) )
									{
										// Redirect to operator page, turn off redirection checking
										redirectCheck = false;
										view.statusText = "运营商转向";
										pendingRequest = hr;
										continue;
									}											
									// A non-raw response whose type matches none of
									// displayableTypes is offered to the user through
									// LinkConfirmForm and is not rendered.
									if(
											!StringUtil.containsAny(displayableTypes, contentType) 
											&& !request.rawMode
									)
									{
										// Exit if content type not handled
										pendingRequest = null;
										if(active) {
											LinkConfirmForm af 
												= new LinkConfirmForm(contentType, url);
											SSC.display.setCurrent(af);
											view.showEmpty();
										}
										continue;
									}
									int contentLength = 0;
									try {
										contentLength = Integer.parseInt(connection.getHeaderField("Content-Length"));
										view.statusText = "总流量"+((ReaderCanvas.bytesSent+ReaderCanvas.bytesReceived)/1000)+"kB";
							
									}catch (Exception e) {
										// A missing or non-numeric Content-Length gives -1. That
										// value passes the size check, so the body is read without
										// a known length.
										contentLength = -1;
									}
									inputStream = connection.openInputStream();
									// Bodies over 80000 bytes and empty bodies are refused. Raw
									// requests store a one-byte placeholder instead.
									if (contentLength > 80000 || contentLength == 0) {
										if (request.rawMode) {
											pendingRequest = null;
											if (active){
												view.storeImage(new byte[]{0}, url);
											}											
										} else {
											String errorMessage = "返回长度："
												+ contentLength + "字节！<br/>大小超过限制，本版本不支持打开此链接！<br/>出错网址："
												+ url;
											showError(errorMessage);
										}
									} else {
										// The received count uses the declared length, so an
										// unknown length adds -1 plus the overhead.
										ReaderCanvas.bytesReceived += (contentLength + ReaderCanvas.overheadBytes);
										String contentEncoding = connection.getHeaderField("Content-Encoding");
										// Keyword query response: new settings and a follow-up request
										if (url.startsWith("http://secure.example/ssllq/ssckeyword")) {
											// The body is xor-decoded and then expanded. Fields 0
											// to 8 are read, so fewer than nine fields throws and
											// reaches the generic handler below.
											byte[] rb = readResponseBytes();
											rb = StringUtil.xorDecrypt(rb);
											rb = Compression.expand(rb);
											String txt = StringUtil.fromUtf8(rb);
											String[] kwinfo = StringUtil.splitString(txt, "aIl10Oobccde");
											if (kwinfo[0].equals("0")) {
												ReaderCanvas.showMessage(2000, "查询格式匹配");												
											} else {
												ReaderCanvas.showMessage(2000, "扩大查询范围");
											}
											System.out.println("333333333333333.url="+request.url);
											if (kwinfo[8].equals("1")) {
												linkMode = true;
											} else {
												linkMode = false;
											}
											serverUrl = kwinfo[4];
											accessKey = kwinfo[5];
											fallbackUrl = kwinfo[6];
											searchLabel = kwinfo[7];
											// When field 2 is "0", the follow-up request is a POST
											// with field 3 as its body; otherwise it is a GET with
											// no body.
											pendingRequest = new PageRequest(kwinfo[1], kwinfo[2].equals("0") ? "POST" : "GET", kwinfo[2].equals("0") ? StringUtil.toUtf8Bytes(kwinfo[3]) : null, true, false, false);
										} else if (url.startsWith("http://secure.example/ssllq/")) {
											// Store the page under the name taken from the url
											String rsname = url.substring("http://secure.example/ssllq/".length(), url.length() - 4);
											PageTab.saveRecord(Compression.expand(StringUtil.xorDecrypt(readResponseBytes())), rsname);
											if (!request.rawMode) {
												view.open("ss://rms/" + rsname);
											}
											pendingRequest = null;
										} else if (request.rawMode) {
											pendingRequest = null;
											if (active){
												if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") >= 0) {
													view.storeImage(Compression.expand(readResponseBytes()),
														request.url);
												} else {
													view.storeImage(readResponseBytes(),
														request.url);
												}
											}
										} else {
											int charsetStart = contentType.indexOf("charset=");
											if (charsetStart >= 0)
												encoding = contentType.substring(charsetStart +
													"charset=".length());
											else if (url.startsWith("http://www.") && (contentType.indexOf("wap") == -1))
												encoding = "gb2312";
											else
												encoding = "utf-8";
											if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") >= 0) {
												renderBytes(Compression.expand(readResponseBytes()));
											} else {
												renderBytes(readResponseBytes());
											}
											
										}// else
									} // else
									break;
								case HttpConnection.HTTP_MOVED_PERM: // 301
								case HttpConnection.HTTP_MOVED_TEMP: // 302
								case HttpConnection.HTTP_SEE_OTHER: // 303
								case HttpConnection.HTTP_NOT_MODIFIED: // 304
								case HttpConnection.HTTP_TEMP_REDIRECT: // 307
									String loc = connection.getHeaderField("Location");
									pendingRequest = null;
									// A redirect back to the same url falls through to the error
									// handling under default.
									if(!loc.equals(url)) {
										// If no redirect to self, fetch new file.
										// Reference/Referer/Referrer being passed on.
										view.statusText = "自动转向";
										referer = url;
										String base = StringUtil.baseUrl(url);
										// Strip the query string
										String cleanUrl;
										// The base is resolved from the full url, the clean url
										// from the url without its query string.
										int act = url.indexOf('?');
										if (act != -1) {
											cleanUrl = url.substring(0,act);
										} else {
											cleanUrl = url;
										}
										cleanUrl = StringUtil.baseUrl(cleanUrl);
										// The redirected request is always a GET without a body
										// and keeps the history, silent and raw flags of the
										// original request.
										pendingRequest = new PageRequest(DocumentBuilder.resolveUrl(loc, base, cleanUrl), "GET", null, request.clearHistory, request.silent, request.rawMode);
										break;
									}
									// A redirect to itself is reported as an error
								default:
									String msg = null;
									if(request.rawMode) {
										msg = hr.url;
									} else if(respCode == HttpConnection.HTTP_BAD_REQUEST) {
										msg = "错误代码："+respCode+"<br/>描述：自动搜索失败，请按左软键在<b>设置</b>中手动选择合适的网络后点击<b>刷新</b>重试！<br/>出错网址："+url;
									}	else if(respCode < 500) {
										msg = "错误代码："+respCode+"<br/>描述：联网正常，此网页拒绝访问！<br/>出错网址："+url;
									} else if(respCode < 600) {
										msg = "错误代码："+respCode+"<br/>描述：联网正常，网关阻塞！或此服务器出错！<br/>出错网址："+url;
									}
									showError(msg);
									// reset() sets running to false, so the outer loop ends after
									// this request.
									reset();
							}
						} else {
							String errorMessage = "此链接无效，请浏览其它页面！";
							showError(errorMessage);
						}
					} catch (SecurityException e) {
						String errorMessage = "网络连接被您阻止了，请开启联网权限后再运行本软件！您可能需要重启本软件！";
						showError(errorMessage);
						reset();
					} catch (IllegalArgumentException e) {
						String errorMessage = "此网址不合规范！请尝试其他网址！<br/>出错网址："
								+ url;
						showError(errorMessage);
						reset();
					} catch (NullPointerException e) {
						// A NullPointerException is reported as a manual stop and does not call
						// reset, so the loader keeps running.
						String errorMessage = "手动停止连接！<br/>出错网址：" + url;
						showError(errorMessage);
					} catch (Exception e) {
						if(ReaderCanvas.networkMode == 0 &&
							retryDirect) {
							useProxy = false;
							retryDirect = false;
							view.statusText = "不使用代理";
							// The retry uses the request given to load(), not hr, so a failed
							// redirect starts again from the original url.
							pendingRequest = request;
							continue;
						}
						retryDirect = true;
						String errorMessage = "此页面出错了！<bt/>错误类型：" + e.toString() + "<br/>出错网址：" + url;
						showError(errorMessage);
						reset();
					} finally {
						// This also runs on every continue above, so each attempt opens a fresh
						// connection.
						closeConnection();
					}
				} finally {
					try {
						// Every attempt waits 500 ms, including redirects and retries.
						// Thread.sleep keeps the monitor of this synchronized run, so load()
						// blocks during the pause.
						Thread.sleep(500L);
					} catch (Exception e) { //No exception handler
					}
				}
			} // while(pendingRequest != null)
		} // while(running)
	} // run method
	
	/**
	 * Hands the request of the given task to the loader thread and wakes 
	 * the loop in the run method if it is waiting. The document will be 
	 * given to the page view of the task.
	 */
	public final synchronized void load(LoadTask task)
	{
		// load() resets the per-page state: referer, redirect checking and the active flag.
		waiting = false;
        request = task.request;
        view = task.view;
        pendingRequest = request;
        // Don't carry over links between pages, assume not valid
        referer = null;
        // On starting loading of a new page, turn back on redirection checking
        redirectCheck = true;
        active = true;
        
        if (request.url.startsWith("http://") && accessKey != null) {
        	System.out.println("hr.url="+request.url);
        	linkMode = true;
        } else {
        	linkMode = false;
        }

        // notify() is needed only once the loop has set ready to false. Before that, the loop
        // finds pendingRequest without waiting.
        if(!ready) {
            notify();
        }
	}
	
	/**
	 * Terminate loader process.
	 */
	public final void cancel()
	{
		running = false;
		active = false;
		pendingRequest = null;
		closeConnection();
		reset();
		// Wakes a loader that waits for work, so that its thread ends
		interrupt();
	}
	
	private void renderBytes(byte [] bytes) {
        InputStream inputStream = null;
        try {
	    	// Text in any non-utf encoding is converted to UTF-8 before parsing. An unknown
	    	// charset name throws and reaches the catch below.
	    	if (!encoding.startsWith("utf")) {
	    		String page = new String(bytes, encoding);
	    		bytes = page.getBytes("utf-8");
	    	}
	        inputStream = new ByteArrayInputStream(bytes);
	        render(inputStream);
	        inputStream.close();
        } catch (Exception e) { 
        	// The request ends here rather than being fetched again
        	pendingRequest = null;
        	view.showEmpty();
        	if (active) {
        		ReaderCanvas.showMessage(2000, "不支持此页面？");
        	}
        }
	}
	
	private void showError(String errorMessage){
        encoding = "utf-8";
        // encoding is set to utf-8 so the built error card is rendered without conversion.
        renderBytes(StringUtil.toUtf8Bytes("<card><p>" +
        	errorMessage + "</p>" + "<p><anchor ><prev/>后退</anchor>|<a href=\"ss://do/refresh\">刷新</a>|<a href=\"ss://do/open\">调用</a><br/><a href=\"ss://do/index\">返回模板页</a></p></card>"));
	}
	/**
	 * Load HTML/WML text from input stream, cause user interface to update
	 * 
	 * @param inputStream
	 *            character data
	 */
	private void render(InputStream inputStream)
	{
    	   if (!active) {
		        		return;
		        	}
        // Load the stored counter on first use, count up afterwards
        if (ReaderCanvas.renderCount == -2) {
               RecordStore recordStore = null;
               try {
            	   recordStore = RecordStore.openRecordStore("sssinfo", true);
            	   if (recordStore.getNumRecords() < 2) {
                 	  String time = "0";
                 	  byte[] rb = time.getBytes();
                 	  recordStore.addRecord(rb, 0, rb.length);
                   }
                   String time = new String(recordStore.getRecord(2));
                   ReaderCanvas.renderCount = Integer.parseInt(time);
               } catch (Exception e) {
               } finally {
               	try {
			        	if (recordStore != null) {
			        		recordStore.closeRecordStore();
			        	}
			        } catch (Exception e) {
				    }
               }
        } else if (++ReaderCanvas.renderCount >= 39) {
        	view.open("ss://do/update2");
        }
		// Check for raw mode
		if (request.rawMode) {
			pendingRequest = null;
			view.storeImage(new byte[]{0}, request.url);
			return;
		}
		DocumentBuilder builder = new DocumentBuilder();
		HtmlParser parser = new HtmlParser();
		Vector vector = parser.parse(inputStream);
		view.statusText = "开始渲染";
		// A request that is still pending supplies the second url; otherwise the current request
		// url is used twice.
		ParseState state = builder.parse(vector, request.url, pendingRequest == null ? request.url : pendingRequest.url, contentType);
		pendingRequest = null;
		if (state != null) {
			Screen.addPage(state);
			if (request.silent) {
				return;
			} else {
	            if (request.clearHistory) {
					view.popHistory();
				}
	            view.showPage(state);
			}
		} else {
			view.showEmpty();
			if(active) {
				ReaderCanvas.showMessage(2000, "不支持此页面？");
			}
		}
	}

	
	/**
	 * Copy the connection's input stream into a byte array.
	 * 
	 * @return stream contents
	 * @throws IOException if reading failed
	 */
	private byte [] readResponseBytes() throws IOException
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		try {
			// Read in 200 byte chunks
			byte [] buffer = new byte[200];
			int len = 0;
			// Reads until end of stream. Any read failure is rethrown as an IOException with a
			// fixed message.
			while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
				byteStream.write(buffer, 0, len);
			}
			byte [] bytes = byteStream.toByteArray();
			return bytes;
		} catch (Exception e) {
			String msg;
			msg = "联网读取数据意外出错";
			throw new IOException(msg);
		} finally {
			try {
				byteStream.close();
			} catch (Exception e) { //No exception handler
			}
		}
	}
	private static void saveMode(int connType) {
		RecordStore recordStore = null;
	    try {
	    	 recordStore = RecordStore.openRecordStore("sssinfo", true);
	    	 // Only the first character of record 1 is replaced by the mode digit. For example,
	    	 // "1xyz" with mode 2 becomes "2xyz". Failures are ignored.
	    	 String tmpStr = StringUtil.fromUtf8(recordStore.getRecord(1));
	    	 byte[] rb = StringUtil.toUtf8Bytes(String.valueOf(connType) + tmpStr.substring(1));
	    	 recordStore.setRecord(1, rb, 0, rb.length);
	    } catch (Exception e) {
	    } finally {
	    	try {
	        	if (recordStore != null) {
	        		recordStore.closeRecordStore();
	        	}
	        } catch (Exception e) {
		    }
	    }
	}

	/**
	 * Reset or initialize run time variables
	 */
	private void reset()
	{
		waiting = false;
		running = false;
		pendingRequest = null;
		referer = null;
		ReaderCanvas.releaseLoaders();
	}

	/**
	 * Close input stream and http connection, set both variables to null.
	 */
	private void closeConnection()
	{
		// contentType is cleared after each attempt, so every response sets its own type.
		if (contentType != null) {
			contentType = null;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
				// The field is set to null only when close succeeds.
				inputStream = null;
			} catch (Exception e) {
				// No exception handler
			}
		}
		if (connection != null) {
			try {
				connection.close();
				connection = null;
			} catch (Exception e) { // No exception handler
			}
		}
	}
	
}
