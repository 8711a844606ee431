/**
 * Stand-in for the paid-SMS billing service, which can't be reached here. It answers unpaid: every
 * message is refused, unless a test's own call sets it to accept.
 */
final class SmsBilling {

	private static boolean accepting;

	/** For tests only: makes the service accept (true) or refuse (false) the messages. */
	static void acceptForTest(boolean accept) {
		accepting = accept;
	}

	/** Sends one paid message; true when the service accepted it. */
	static boolean send() {
		return accepting;
	}
}
