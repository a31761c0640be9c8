/*
 * Sends a block of event text to the stats server as one binary form upload and reports whether it
 * succeeded. report first needs a non-blank token from TokenProvider and a non-blank device id. It
 * then builds a JSON header through fillPayload and encodes both the header and the events with
 * DataCodec. It packs them into a single "data" field and posts it through a new EventSender, with
 * the token as an extra parameter. Any missing value or failure along the way returns false, and
 * nothing is sent.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件上报器
 */
class EventReporter {
	private final Context context;
	private final TokenProvider tokenStore;
	final StatHost owner;

	public EventReporter(StatHost owner, Context context) {
		this.owner = owner;
		this.tokenStore = TokenProvider.getInstance(context);
		this.context = context;
	}

	/**
	 * Each early return happens before any encoding or network work, so a false result does not
	 * tell the caller which step failed.
	 */
	public boolean report(String eventsText) {
		String token = tokenStore.getToken();
		if (token == null || token.trim().length() == 0)
			return false;
		String deviceId = Utils.getDeviceId(context);
		if (deviceId == null || deviceId.trim().length() == 0)
			return false;

		List<Pair<String, byte[]>> formParams = new ArrayList<Pair<String, byte[]>>();
		{
			JSONObject header = new JSONObject();
			try {
				// A JSONException while building the header aborts the whole upload, not just the
				// header.
				fillPayload(header);
			} catch (JSONException e) {
				return false;
			}
			try {
				byte[] headerBytes = DataCodec.encode(header.toString());
				byte[] eventsBytes = DataCodec.encode(eventsText);

				// layout: 4-byte big-endian header length, header, events
				byte[] formDataBin = new byte[headerBytes.length + eventsBytes.length + 4];
				// For example, a 10-byte encoded header and 20 bytes of events give a 34-byte
				// array that begins 00 00 00 0A, then the header at offset 4 and the events at
				// offset 14.
				System.arraycopy(intToBytes(headerBytes.length), 0, formDataBin, 0,
						4);
				System.arraycopy(headerBytes, 0, formDataBin, 4, headerBytes.length);
				System.arraycopy(eventsBytes, 0, formDataBin, headerBytes.length + 4,
						eventsBytes.length);
				formParams.add(new Pair<String, byte[]>("data", formDataBin));
			} catch (Exception e) {
				return false;
			}
		}
		// A new sender is built on every call, so parameters set on it never carry over to the
		// next report.
		EventSender sender = new EventSender(context, deviceId, "exampleco",
				"stat.EventReporter");
		setParam(sender, "token", token);
		return sender.send(null, formParams);
	}

	private void setParam(EventSender sender, String name, String value) {
		sender.addParam(name, TextEncoder.encode(value));
	}

	/**
	 * The time zone ID is added only when its raw offset, which ignores daylight saving, differs
	 * from DataCodec.BASE_TIME_ZONE. The whole inner object is then serialized, passed through
	 * TextEncoder, and stored as one string under "c".
	 */
	private void fillPayload(JSONObject header) throws JSONException {
		JSONObject timeJson = new JSONObject();

		Calendar calendar = Calendar.getInstance();
		if (calendar.getTimeZone().getRawOffset() != DataCodec.BASE_TIME_ZONE.getRawOffset()) {
			timeJson.put("c", calendar.getTimeZone().getID());
		}
		timeJson.put("d", DataCodec.formatTime(calendar.getTimeInMillis()));
		timeJson.put("g", Utils.getChannelId(context));
		header.put("c", TextEncoder.encode(timeJson.toString()));
	}

	/**
	 * Packs the value big-endian, most significant byte first, to match the length prefix read by
	 * the receiver. For example, 300 gives 00 00 01 2C.
	 */
	private byte[] intToBytes(int v) {
		byte[] b = new byte[4];
		b[3] = (byte) (v & 0xff);
		b[2] = (byte) ((v >> 8) & 0xff);
		b[1] = (byte) ((v >> 16) & 0xff);
		b[0] = (byte) ((v >> 24) & 0xff);
		return b;
	}
}
