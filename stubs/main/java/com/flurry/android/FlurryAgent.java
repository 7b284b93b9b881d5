package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's client library, which is not part of this project. It
 * keeps one agent whose session FlurryAgentTask opens and closes, and logs the session and its
 * events when logging is on. Nothing is sent anywhere.
 */
public final class FlurryAgent {

	private static final String LOGTAG = "FlurryAgent";

	private static final FlurryAgent agent = new FlurryAgent();
	private static boolean logEnabled;
	private static boolean logEvents;

	/** True once the agent has been set up. */
	boolean q_2;
	private Context appContext;
	private String apiKey;
	private boolean sessionOpen;

	public static void onStartSession(Context context, String apiKey) {
		agent.apiKey = apiKey;
		new FlurryAgentTask(agent, context, true).run();
	}

	public static void onEndSession(Context context) {
		new FlurryAgentTask(agent, context, false).run();
	}

	public static void onEvent(String eventId) {
		onEvent(eventId, null);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		if (logEnabled && logEvents) {
			Log.i(LOGTAG, "event " + eventId + (parameters == null ? "" : " " + parameters)
					+ (agent.sessionOpen ? "" : " (no session)"));
		}
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	/** One-time set-up, run by the first task. */
	static void access$200(FlurryAgent theAgent, Context context) {
		theAgent.appContext = context.getApplicationContext();
		theAgent.q_2 = true;
	}

	/** Opens the session when the flag is set, closes it otherwise. */
	static void access$800(FlurryAgent theAgent, Context context, boolean start) {
		theAgent.sessionOpen = start;
		if (logEnabled) {
			Log.i(LOGTAG, (start ? "session started for " + theAgent.apiKey : "session ended")
					+ " in " + theAgent.appContext.getPackageName());
		}
	}
}
