/*
 * Builds user-facing failure text from resource strings and either throws it as a ServerException
 * or shows it through the controller. readError decodes an error block from a server stream and
 * always ends by throwing. describeCode maps numeric codes to message prefixes. The throwFailure
 * methods wrap storage errors, and the report methods show messages that distinguish connection
 * failures from other failures.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class ErrorMessages {
	public static void readError(InputStream in, byte errorType)
			throws ServerException {
		switch (errorType) {
		// Error type -1 carries one string; if reading it fails, the stream is closed and the
		// bracketed placeholder stays as the message.
		case -1:
			String message = "<" + Resources.getString(680)
					+ '>';
			try {
				message = StreamUtil.readString(in);
			} catch (IOException ignore) {
				StreamUtil.closeQuietly(in);
			}
			throw new ServerException(Resources
					.getString(480)
					+ message);
		// Error type -2 reads a short code, a flag and an optional message, then a flag and an
		// optional cause message plus an int code, in that order. A read failure keeps whatever
		// was read so far and the defaults for the rest.
		case -2:
			short errorCode = 0;
			boolean hasMessage = false;
			boolean hasCause = false;
			String errorMessage = "";
			int ioExceptionCode = Integer.MAX_VALUE;
			String ioExceptionMessage = "";
			try {
				errorCode = StreamUtil.readShort(in);
				hasMessage = StreamUtil.readBoolean(in);
				if (hasMessage) {
					errorMessage = StreamUtil.readString(in);
				}
				hasCause = StreamUtil.readBoolean(in);
				if (hasCause) {
					ioExceptionMessage = StreamUtil.readString(in);
					ioExceptionCode = StreamUtil.readInt(in);
				}
			} catch (IOException e) {
				StreamUtil.closeQuietly(in);
			}

			// With a cause, the cause code is Integer.MAX_VALUE if the stream failed before that
			// int was read.
			if (hasCause) {
				throw new ServerAlertException(describeCode(errorCode,
						hasMessage) + errorMessage, ioExceptionMessage, null,
						false, true, ioExceptionCode);
			}
			throw new ServerException(describeCode(errorCode, hasMessage)
					+ errorMessage);
		default:
			throw new ServerException(
					Resources.getString(681) + errorType);
		}
	}

	public static String describeCode(short errorCode, boolean hasMessage) {
		switch (errorCode) {
		case -1:
			return Resources.getString(215);
		case 5:
			// Codes 5 and 36 add no prefix when a server message follows, so that message stands
			// alone.
			return hasMessage ? "" : Resources.getString(0);
		case 6:
			return Resources.getString(484);
		case 8:
			return Resources.getString(485);
		case 10:
			return Resources.getString(689);
		case 12:
			return Resources.getString(806);
		case 19:
			return Resources.getString(482);
		case 21:
			return Resources.getString(264);
		case 22:
			return Resources.getString(62);
		case 23:
			return Resources.getString(664);
		case 24:
			return Resources.getString(366);
		case 25:
			return Resources.getString(347);
		case 26:
			return Resources.getString(352);
		case 27:
			return Resources.getString(216);
		case 28:
			return Resources.getString(332);
		case 29:
			return Resources.getString(328);
		case 30:
			return Resources.getString(654);
		case 31:
			return Resources.getString(655);
		case 32:
			return Resources.getString(236);
		case 33:
			return Resources.getString(79);
		case 34:
			return Resources.getString(78);
		case 35:
			return Resources.getString(33);
		case 36:
			return hasMessage ? "" : Resources.getString(49);
		case 37:
			return Resources.getString(49);
		// Unknown codes give a generic label plus the number; for example, code 99 gives that
		// label, ": " and "99".
		default:
			return Resources.getString(683) + ": "
					+ Integer.toString(errorCode);
		}
	}

	public static void throwFailureKey(StorageException e, int resourceId)
			throws ServerException {
		throwFailureWith(e, Resources.getString(resourceId));
	}

	public static void throwFailure(StorageException e) throws ServerException {
		throwFailureWith(e, "");
	}

	public static void throwFailureWith(StorageException e, String label)
			throws ServerException {
		// Connection failures and other storage failures get different resource texts; the label
		// goes first and the exception message follows a colon and newline.
		if (e instanceof ConnectionException) {
			throw new ServerException(label
					+ Resources.getString(389)
					+ ":\n" + e.getMessage());
		}
		throw new ServerException(label
				+ Resources.getString(392)
				+ ":\n" + e.getMessage());
	}

	public static final void reportError(AppController controller,
			IOException exception, int msgId) {
		StringBuffer message = new StringBuffer();
		message.append(Resources.getString(390));
		// A StorageException whose cause is a connection failure counts as a connection failure
		// too.
		if (exception instanceof ConnectionException
				|| (exception instanceof StorageException && ((StorageException) exception).cause instanceof ConnectionException)) {
			message.append(Resources.getString(389));
		} else {
			message.append(Resources.getString(391));
		}
		message.append(Resources.getString(msgId));
		controller.showMessage(message.toString());
	}

	public static final void reportFailure(AppController controller,
			IOException exception, int msgId) {

		StringBuffer message = new StringBuffer();
		message.append(Resources.getString(392));
		// && binds tighter than ||, so this is the same test as in reportError; unlike
		// reportError, nothing extra is added for other errors.
		if (exception instanceof ConnectionException
				|| exception instanceof StorageException
				&& ((StorageException) exception).cause instanceof ConnectionException) {
			message.append(Resources.getString(389));
		}
		message.append(Resources.getString(msgId));
		controller.showMessage(message.toString());
	}
}
