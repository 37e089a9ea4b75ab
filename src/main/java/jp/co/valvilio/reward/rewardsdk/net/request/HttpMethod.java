/*
 * Names the two HTTP request methods, GET and POST, each with its method name as a string.
 */
package jp.co.valvilio.reward.rewardsdk.net.request;

public enum HttpMethod {
    GET("GET"),
    POST("POST");

    private final String methodName;

    HttpMethod(String methodName) {
        this.methodName = methodName;
    }

    /**
     * The name is the upper-case verb, the same text as name() for both constants.
     */
    public String getMethodName() {
        return methodName;
    }
}
