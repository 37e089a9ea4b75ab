package jp.ralvovik.marketcondition;

/**
 * Texts shown for errors of server calls.
 */
public class ErrorMessages {

    private ErrorMessages() {
    }

    /** The server's message with its error code; a failed connection gets a fixed text. */
    public static String format(ServerApi.ServerException error) {
        if (error.status == 0) {
            return "サーバーと通信できませんでした。";
        }
        return error.getMessage() + " (" + error.errorCode + ")";
    }
}
