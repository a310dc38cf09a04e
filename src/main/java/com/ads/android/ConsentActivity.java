/*
 * Shows a consent dialog built in code and reports the user's choice. onCreate hides the title and
 * calls showDialog, which reaches onCreateDialog to build an OptinDialog: a WebView holding stored
 * HTML sits above a bar with a decline link and an accept button. Each choice records the opt-in
 * state with AdManager. When Config.canReport allows, it first replaces the static decodedName and
 * then calls resultCallback.onStart, which posts the stored parameters plus that name. The static
 * webView is shared by the dialog, the key handler and onDestroy, and every literal string the
 * code needs is rebuilt at run time from byte tables.
 */
package com.ads.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ConsentActivity extends Activity {
	/**
	 * Value sent under Config.resultKey by onStart; the static block sets it first, and each
	 * button overwrites it just before calling onStart, so the post carries the latest choice.
	 */
	static String decodedName;
	private OptinDialog dialog;
	/**
	 * onStart sends the request and names this same object as the task's callback, so the reply
	 * comes back to onResult below.
	 */
	Callback<String> resultCallback = new Callback<String>() {
		@Override
		public void onStart() {
			List params = SharedPrefs.getPostParams(ConsentActivity.this, "");
			// Inserts just before the last element, so the list must already hold at least one
			// entry; an empty list gives index -1 and add throws IndexOutOfBoundsException.
			params.add(params.size() - 1, new BasicNameValuePair(Config.resultKey, decodedName));
			new HttpPostTask(ConsentActivity.this, this).execute(new List[] { params });
		}

		@Override
		public void onResult(String s) {
			// A null reply skips parsing.
			if (s != null)
				try {
					JSONObject result = new JSONObject(s);
					// With null as the default, the toast appears only when the reply has a
					// message field; a reply that is not JSON throws and is ignored.
					s = result.optString(Config.messageKey, null);
					if (s != null)
						Toast.makeText(ConsentActivity.this, s, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			// Reached on every path, so the activity closes whether or not a message was shown.
			ConsentActivity.this.finish();
		}
	};
	/**
	 * Static so that buildLayout, onKeyDown and onDestroy share one WebView. Each new OptinDialog
	 * replaces it.
	 */
	private static WebView webView;
	private static int flag = 0;
	private static int flag1 = 1;
	private static final byte[] encodedKey = new byte[] {
		43, 47, 65, 126, -1, -4,
		5, -6, 1
	};
	private static int x = 0x000000c5;

	static {
		// All three decodeString arguments come from this one table entry.
		byte length = (byte) (encodedKey[8] - 1);
		decodedName = decodeString(length, length, length).intern();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before any content is shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The first showDialog call for an id goes through onCreateDialog; the id itself is not
		// checked there.
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Kept so onKeyDown can dismiss the dialog.
		dialog = new OptinDialog(this);
		return dialog;
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true, so every key is consumed. Only a back key down closes the dialog, the page
		// and the activity. Exceptions are swallowed so key handling never escapes.
		try {
			// Back key pressed: close the dialog and the page, then leave
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (webView != null) {
					webView.destroy();
				}
				finish();
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// Releases the shared WebView, which would otherwise keep this finished activity alive.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	// Rebuilds a string from the packed byte table.
	private static String decodeString(byte length, int start, short offset) {
		// Each step writes the current value, then subtracts the next table entry from it,
		// producing length*3+6 bytes, so length 0 gives 6 characters. The first value is 111 -
		// start*2, and reading starts at index 4 - offset*4 because index is incremented before
		// the first read.
		int index = 3 - offset * 4;
		int value = 111 - start * 2;
		byte[] key = encodedKey;
		int size = length * 3 + 6;
		byte[] array = new byte[size];
		int last = size - 1;
		int pos = 0;
		if (key == null) {
			int next = flag + 103;
			flag1 = next % 128;
			value = -value + last;
		}
		while (true) {
			index++;
			array[pos] = (byte) value;
			if (pos == last) {
				// The hibyte constructor turns each byte into one char with a zero high byte.
				return new String(array, 0);
			}
			byte delta = key[index];
			pos++;
			value = -delta + value;
		}
	}

	/**
	 * Builds its whole view tree in the constructor, so it is ready by the time showDialog
	 * displays it.
	 */
	public class OptinDialog extends AlertDialog {
		private static int counter = 0;
		private static int counterMod = 1;
		private static final byte[] encodedStrings = {50, -40, -80, 49, 9, -25, -2, 63, -63, -18, 1, -5, -5, 8, 51, -17, -36,
				-19, 5, -8, -13, -50, -5, 2, -9, -15, -1, -28, -16, 4, -16, 4, -16, -28, 1, -13, -1, -11, 0, -36, 6,
				-18, 6, -18, 6};
		private static int seed = 8;
		Context context;

		protected OptinDialog(Context context) {
			super(context);
			this.context = context;
			buildLayout();
		}

		private void buildLayout() {
			try {
				setTitle(Config.optinTitle);
				// Three gradient stops parsed from rebuilt color strings; a string that parseColor
				// rejects throws and lands in the catch, which finishes the activity.
				int[] colors = {Color.parseColor(decodeString((byte) 34, encodedStrings[38], encodedStrings[23])),
						Color.parseColor(decodeString((byte) 22, encodedStrings[38], encodedStrings[23])),
						Color.parseColor(decodeString((byte) -encodedStrings[27], encodedStrings[38], encodedStrings[23]))};
				GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
				LinearLayout layout = new LinearLayout(context);
				layout.setLayoutParams(params);
				layout.setOrientation(LinearLayout.VERTICAL);
				float density = context.getResources().getDisplayMetrics().density;

				// Bottom bar holding the decline link and the accept button
				LinearLayout buttonBar = new LinearLayout(context);
				buttonBar.setGravity(Gravity.CENTER);
				buttonBar.setBackgroundDrawable(drawable);
				// The bar is a fixed 60dp tall; with density 2 that is 120px.
				LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(MATCH_PARENT, (int) (60.0F * density), 2.0F);
				// The negative top margin lifts the bar into the 60dp gap that webParams reserves
				// below the page.
				barParams.topMargin = (int) -(60.0F * density);
				barParams.gravity = Gravity.BOTTOM;
				buttonBar.setOrientation(LinearLayout.HORIZONTAL);
				buttonBar.setLayoutParams(barParams);
				TextView declineView = new TextView(context);
				declineView.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 2.0F);
				textParams.gravity = Gravity.CENTER;
				declineView.setLayoutParams(textParams);
				declineView.setTextColor(Color.BLACK);
				TypedValue buttonAppearance = new TypedValue();
				context.getTheme().resolveAttribute(android.R.attr.textAppearanceButton, buttonAppearance, true);
				// Uses the theme's button text style so the link matches the button next to it.
				declineView.setTextAppearance(context, buttonAppearance.resourceId);
				SpannableString string = new SpannableString(decodeString((byte) -encodedStrings[37], (byte) (seed << 2),
						(byte) (seed - 5)));
				// Underlining the whole text makes the decline option read as a link.
				string.setSpan(new UnderlineSpan(), 0, string.length(), 0);
				declineView.setText(string);
				// The dialog's standard negative and positive ids are reused for the two controls.
				declineView.setId(DialogInterface.BUTTON_NEGATIVE);
				buttonBar.addView(declineView);
				Button button = new Button(context);
				button.setId(DialogInterface.BUTTON_POSITIVE);
				button.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 2.0F));
				byte buttonLength = (byte) -encodedStrings[28];
				button.setText(decodeString(buttonLength, (byte) (buttonLength << 1), encodedStrings[23]));
				buttonBar.addView(button);
				// Light gray replaces the gradient background set above.
				buttonBar.setBackgroundColor(Color.LTGRAY);

				LinearLayout webLayout = new LinearLayout(context);
				LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
				// Leaves room at the bottom so the page never sits under the bar.
				webParams.bottomMargin = (int) (density * 60.0F);
				webLayout.setLayoutParams(webParams);
				// Replaces the shared static, so an earlier dialog's WebView is no longer
				// reachable from onKeyDown or onDestroy.
				ConsentActivity.webView = new WebView(context);
				String html = SharedPrefs.getOptinHtml(ConsentActivity.this);
				byte typeLength = encodedStrings[26];
				// The MIME type and encoding arguments are both rebuilt from encodedStrings.
				ConsentActivity.webView.loadData(html, decodeString(typeLength, (byte) (typeLength & 0x51), encodedStrings[38]),
						decodeString((byte) (seed - 1), (byte) 82, encodedStrings[29]));
				ConsentActivity.webView.setWebChromeClient(new WebChromeClient());
				ConsentActivity.webView.setWebViewClient(new ExternalLinkClient());
				// Scrollbars are drawn over the content, so they take no width from the page.
				ConsentActivity.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
				webLayout.addView(ConsentActivity.webView);
				layout.addView(webLayout);
				layout.addView(buttonBar);
				setView(layout);
				// The dialog can still be cancelled, which dismisses it without running either
				// click handler.
				setCancelable(true);

				declineView.setOnClickListener(new View.OnClickListener() {
					private static final byte[] encoded = {64, -122, 50, -120, 1, 4, -5, 6, -1};
					private static int seed = 74;
					private static int counter = 0;
					private static int counterMod = 1;

					@Override
					public void onClick(View view) {
						try {
							// When reporting is not allowed, the choice is only recorded locally
							// and nothing is posted; if the check itself throws, the handler
							// returns and the dialog stays open.
							if (!Config.canReport(ConsentActivity.this)) {
								OptinDialog.this.dismiss();
								AdManager.setOptin(false);
								ConsentActivity.this.finish();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						int next = counter + 125;
						counterMod = next % 128;
						try {
							byte length = (byte) (encoded[4] - 1);
							// Must run before onStart, which reads decodedName when it builds the
							// request.
							ConsentActivity.decodedName = decodeString(length, length, encoded[8]).intern();
							OptinDialog.this.dismiss();
							ConsentActivity.this.resultCallback.onStart();
							AdManager.setOptin(false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Rebuilds a string from the packed byte table.
					private static String decodeString(byte length, short start, int offset) {
						// Produces length*4+6 bytes. Each step adds the next entry to the value,
						// starting at 111 - start*3, and the first read is at offset+5 because
						// index advances before use.
						byte[] key = encoded;
						int value = 111 - start * 3;
						int size = length * 4 + 6;
						int index = offset + 4;
						byte[] array = new byte[size];
						int last = size - 1;
						int pos = -1;
						if (key == null) {
							value += last;
						}
						while (true) {
							index++;
							pos++;
							array[pos] = (byte) value;
							if (pos == last) {
								return new String(array, 0);
							}
							int delta = key[index];
							int next = counterMod + 125;
							counter = next % 128;
							value += delta;
						}
					}
				});

				button.setOnClickListener(new View.OnClickListener() {
					private static final byte[] encoded = {44, 36, 81, 68, 4, 7, -8, 8};
					private static int seed = 38;
					private static int counter = 0;
					private static int counterMod = 1;

					@Override
					public void onClick(View view) {
						try {
							// Dismissed before the check, so the dialog closes even when canReport
							// throws.
							OptinDialog.this.dismiss();
							if (!Config.canReport(OptinDialog.this.context)) {
								AdManager.setOptin(true);
								ConsentActivity.this.finish();
								return;
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						int next = counterMod + 123;
						counter = next % 128;
						byte length = 0;
						try {
							// With length 0, decodeString builds a 5-character string that starts
							// from value 111 and reads encoded[4] to encoded[7].
							ConsentActivity.decodedName = decodeString(length, length, length).intern();
							ConsentActivity.this.resultCallback.onStart();
							AdManager.setOptin(true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Rebuilds a string from the packed byte table.
					private static String decodeString(byte length, int start, byte offset) {
						// Size is 5 - length*3, and each step adds the next entry minus 3, reading
						// from offset*2+4.
						int value = 111 - start * 3;
						int size = 5 - length * 3;
						int index = offset * 2 + 4;
						byte[] key = encoded;
						byte[] array = new byte[size];
						int last = size - 1;
						int pos = 0;
						int readIndex;
						if (key == null) {
							int next = counterMod + 33;
							counter = next % 128;
							readIndex = index + 1;
							value = index + last - 3;
						} else {
							readIndex = index;
						}
						while (true) {
							array[pos] = (byte) value;
							if (pos == last) {
								return new String(array, 0);
							}
							byte delta = key[readIndex];
							pos++;
							readIndex++;
							value = value + delta - 3;
						}
					}
				});
			} catch (Exception e) {
				// Any failure while building the layout closes the activity instead of showing a
				// partial dialog.
				e.printStackTrace();
				ConsentActivity.this.finish();
			}
		}

		// Rebuilds a string from the packed byte table.
		private static String decodeString(short start, byte initial, short trim) {
			int size = 9 - trim;
			int index = start + 4;
			int delta = initial + 35;
			byte[] key = encodedStrings;
			byte[] array = new byte[size];
			int last = size - 1;
			int value;
			int pos = 0;
			if (key == null) {
				value = last;
				value = -delta + value - 6;
				int next = counterMod + 25;
				counter = next % 128;
			} else {
				value = delta;
			}
			while (true) {
				array[pos] = (byte) value;
				if (pos == last) {
					return new String(array, 0).intern();
				}
				index++;
				delta = key[index];
				int next = counter + 65;
				counterMod = next % 128;
				value = -delta + value - 6;
				pos++;
				next = counterMod + 25;
				counter = next % 128;
			}
		}
	}

	/**
	 * Hands page navigation off to another activity instead of loading it in the WebView.
	 */
	private class ExternalLinkClient extends WebViewClient {
		private static final byte[] encodedAction = new byte[] { 29, -60, -112, -82, 18, -5, 19, 2, -1, 0, -49, 64, 10, 11, -10, 14, 11,
				-65, 56, 7, 22, -6, 11, 4, -59, 45, -8, 1, 23};
		private static int x = 87;
		private static int flag = 0;
		private static int flag1 = 1;

		// Every link opens outside the page.
		@Override
		public boolean shouldOverrideUrlLoading(final WebView webView, final String data) {
			try {
				byte length = encodedAction[9];
				// The intent pairs an action rebuilt from the table with the clicked link as its
				// data.
				final Intent intent = new Intent(decodeString(length, length, length).intern(), Uri.parse(data));
				ConsentActivity.this.startActivity(intent);
			} catch (Throwable t) {
				// Failures are swallowed, and true is still returned, so the WebView never loads
				// the link itself.
				return true;
			}
			int next = flag + 15;
			flag1 = next % 128;
			return true;
		}

		// Rebuilds a string from the packed byte table.
		private static String decodeString(final int start, final short initial, final byte length) {
			// Produces length*3+26 bytes. The first value is initial*2+97, and each next one is
			// value + entry - 5, reading from start*3+4. The loop stops when pos reaches size,
			// after the last byte is written.
			int size = length * 3 + 26;
			int index = start * 3 + 4;
			int value = initial * 2 + 97;
			byte[] key = encodedAction;
			byte[] array = new byte[size];
			int pos = 0;
			if (key == null) {
				int next = flag + 43;
				flag1 = next % 128;
				index++;
				value = size + value - 5;
			}
			while (true) {
				array[pos] = (byte) value;
				pos++;
				if (pos == size) {
					return new String(array, 0);
				}
				byte delta = key[index];
				index++;
				value = delta + value - 5;
			}
		}
	}
}
