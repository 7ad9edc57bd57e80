/*
 * Drives the charge exchange as a state machine on ChargeData.step. handleResponse parses each
 * reply by the current step, stores results in ChargeInfo and ChargeData, and then sends a request
 * through NetClient or shows a dialog through UpdateCheckTask. Here chargeCheck moves to
 * chargeConfirm or chargeActive, chargeConfirm moves to chargeReConfirm, and chargeActive moves to
 * chargeSuccess, which posts message 1 to mapIndex.trackHandler. parseResponse scans markup
 * replies for a title, a link whose text holds the action text, and body text.
 */
package com.ixdaza.charge;

import android.os.Message;

import com.ixdaza.MapInterface.UpdateCheckTask;
import com.ixdaza.MapInterface.mapIndex;

public final class ChargeFlow {

	public static void handleResponse(String response) {
		// These are cleared on every reply, so a link found at an earlier step cannot make
		// parseResponse report success now.
		ChargeData.buttonText = null;
		ChargeData.url = null;
		ChargeData.tipText = null;
		
		if (ChargeData.step == ChargeStep.chargeGetUrl) {
			boolean bParseOk;
			// Every ChargeInfo field is reset first, so values from an earlier reply do not
			// survive a partial parse; only text from the first http onward is read.
			if (response != null && response.indexOf("http") != -1) {
				ChargeInfo.url = null;
				ChargeInfo.count = 0;
				ChargeInfo.actionText = null;
				ChargeInfo.title = null;
				ChargeInfo.content = null;
				ChargeInfo.confirmText = null;
				ChargeInfo.confirmTitle = null;
				ChargeInfo.confirmContent = null;
				
				// 格式: url^count^actionText,title,content@confirmText,confirmTitle,confirmContent^
				response = response.substring(response.indexOf("http"));
				// For U^3^Buy,Pay,Note@OK,Sure,Body^ where U starts with http: url is U, count 3,
				// actionText Buy, title Pay, content Note, confirmText OK, confirmTitle Sure and
				// confirmContent Body.
				int urlEnd = response.indexOf('^');
				if (urlEnd == -1) {
					bParseOk = false;
				} else {
					ChargeInfo.url = response.substring(0, urlEnd);
					if (urlEnd + 1 < response.length()) {
						String text = response.substring(urlEnd + 1);
						int countEnd = text.indexOf('^');
						if (countEnd > 0) {
							// A non-numeric count makes parseInt throw NumberFormatException out
							// of handleResponse.
							ChargeInfo.count = Integer.parseInt(text.substring(0, countEnd));
							if (countEnd + 1 < text.length()) {
								String temptext = text.substring(countEnd + 1);
								int infoEnd = temptext.indexOf('^');
								if (infoEnd > 0 && temptext.indexOf('@') > 0
										&& temptext.indexOf('@') < infoEnd) {
									//parse action info
									int actionEnd = temptext.indexOf(',');
									// The action fields are taken only when their commas come
									// before the @; otherwise they stay null and the confirm part
									// is still parsed.
									if (actionEnd > 0 && actionEnd < temptext.indexOf('@')) {
										ChargeInfo.actionText = temptext.substring(0, actionEnd);
										temptext = temptext.substring(actionEnd + 1);
										int titleEnd = temptext.indexOf(',');
										if (titleEnd > 0 && titleEnd < temptext.indexOf('@')) {
											ChargeInfo.title = temptext.substring(0, titleEnd);
											if (titleEnd + 1 < temptext.indexOf('@')) {
												ChargeInfo.content = temptext.substring(titleEnd + 1,
														temptext.indexOf('@'));
											}
										}
									}
									// parse confirm info
									int confirmStart = temptext.indexOf('@');
									if (confirmStart + 1 < temptext.indexOf('^')) {
										String confirmText = temptext.substring(confirmStart + 1);
										int confirmTextEnd = confirmText.indexOf(',');
										if (confirmTextEnd > 0 && confirmTextEnd < confirmText.indexOf('^')) {
											ChargeInfo.confirmText = confirmText.substring(0, confirmTextEnd);
											String confirmRest = confirmText.substring(confirmTextEnd + 1);
											int confirmTitleEnd = confirmRest.indexOf(',');
											if (confirmTitleEnd > 0 && confirmTitleEnd < confirmRest.indexOf('^')) {
												ChargeInfo.confirmTitle = confirmRest.substring(0, confirmTitleEnd);
												if (confirmTitleEnd + 1 < confirmRest.indexOf('^')) {
													ChargeInfo.confirmContent = confirmRest.substring(
															confirmTitleEnd + 1, confirmRest.indexOf('^'));
												}
											}
										}
									}
								}
							}
						}
					}
					// Success needs only a caret after the URL; later fields that fail their
					// checks stay null.
					bParseOk = true;
				}
			} else {
				bParseOk = false;
			}
			
			// When parsing fails, nothing is sent and step stays chargeGetUrl.
			if (bParseOk) {
				NetClient.sendNextRequest(); 
			}
		} else if (ChargeData.step == ChargeStep.chargeCheck) {
			// actionText must be set before parseResponse, which keeps only a link whose text
			// contains it; 按次使用 is the default when the first reply gave none.
			if (ChargeInfo.actionText == null) {
				ChargeData.actionText = "按次使用";
			} else {
				ChargeData.actionText = ChargeInfo.actionText;
			}
			
			ChargeData.title = ChargeInfo.title;
			ChargeData.content = ChargeInfo.content;
			
			// A found link leads to the confirm dialog. Without one, the flow goes straight to
			// activation with activeUrl.
			if (ChargeFlow.parseResponse(response)) {
				ChargeData.step = ChargeStep.chargeConfirm;
				UpdateCheckTask.showUpdateDialog();
			} else {
				ChargeData.step = ChargeStep.chargeActive;
				ChargeData.url = ChargeData.activeUrl;
				NetClient.sendActiveRequest();
			}
			
		} else if (ChargeData.step == ChargeStep.chargeConfirm) {
			
			if (ChargeInfo.confirmText == null) {
				ChargeData.actionText = "确认";
			} else {
				ChargeData.actionText = ChargeInfo.confirmText;
			}
			ChargeData.title = ChargeInfo.confirmTitle;
			ChargeData.content = ChargeInfo.confirmContent;
			
			// If no link is found here, step stays chargeConfirm and no request is sent.
			if (ChargeFlow.parseResponse(response)) {
				ChargeData.step = ChargeStep.chargeReConfirm;
				UpdateCheckTask.showUpdateDialog();
			}
		} else if (ChargeData.step == ChargeStep.chargeReConfirm) {
			NetClient.sendNextRequest();
		} else if (ChargeData.step == ChargeStep.chargeActive) {
			// The activation reply is not inspected; any reply marks success.
			ChargeData.step = ChargeStep.chargeSuccess;
			Message m = new Message();
		    m.what = 1;
		    mapIndex.trackHandler.sendMessage(m);
		}
	}
	
	 /**
	  * Walks tag and text pairs. Each pass takes the tag from index through the next >, and the
	  * text from there to the next <, then moves index to that <. For example, <p>Hi</p><a
	  * href="X">Buy now</a> with actionText Buy yields content Hi plus a newline and url X, so it
	  * returns true.
	  */
	 private static boolean parseResponse(String response) {
		String tag = null;
		String text = null;
		int index = 0;
		String confirmContent = null;
	
		String temp = response;
			
		while (index < temp.length()) {
			if (temp.indexOf('>', index) == -1 ||
					(temp.indexOf('>', index) + 1) > temp.length()) {
				break;
			} else if (index < temp.indexOf('>', index) + 1) {
				tag = temp.substring(index,temp.indexOf('>', index) + 1);
			} else {
				tag = null;
			}
			
			if (temp.indexOf('<', temp.indexOf('>', index)) == -1) {
				break;
			}
			else if (temp.indexOf('>', index) + 1 < temp.indexOf('<', temp.indexOf('>', index))) {
				text = temp.substring(temp.indexOf('>', index) + 1,temp.indexOf('<', temp.indexOf('>', index)));
			} else {
				text = null;
			}
			
			// Bare line breaks between tags are skipped.
			if (tag != null && text != null && !text.equals("\r\n")) {
				// Any tag containing title counts, and a title already copied from ChargeInfo is
				// kept.
				if (tag.indexOf("title") != -1) {
					if (ChargeData.title == null) { 
						ChargeData.title = text;
					}
				} else if (tag.indexOf("href") != -1) {
					// The link is the first double-quoted value in the tag.
					int tempIndex = tag.indexOf('\"');
					String tempUrl = tag.substring(tempIndex + 1,
							tag.indexOf('\"', tempIndex + 1));
					if (text.indexOf(ChargeData.actionText) != -1) {
						ChargeData.url = tempUrl;
					}
				} else if (ChargeData.content == null) {
					// Body text is collected only when ChargeInfo gave no content, and each piece
					// ends with a newline.
					if (confirmContent != null) {
						confirmContent += text + "\n";
					} else {
						confirmContent = text + "\n";
					}
				} 
			}
			
			// The scan also ends when no < follows the current tag.
			if (temp.indexOf('<', temp.indexOf('>', index)) == -1 ||
					(temp.indexOf('<', temp.indexOf('>', index)) + 1) > temp.length()) {
				break;
			} else {
				index = temp.indexOf('<', temp.indexOf('>', index));
			}
		}
		
		if (confirmContent != null) {
			ChargeData.content = confirmContent;
		}
		if (ChargeData.url != null) {
			return true;
		} else {
			return false;
		} 
		
	}

}
