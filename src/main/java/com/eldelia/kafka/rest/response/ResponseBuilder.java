package com.eldelia.kafka.rest.response;

import io.vertx.core.http.HttpServerResponse;

/**
 * Writes JSON success and error responses. Each call ends the response, so only one call may be
 * made per request.
 */
public class ResponseBuilder {
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * 디폴트 character set을 사용하여 정상 응답 메시지를 전달한다.
     *
     * @param message   응답 메시지
     * @param response  웹서버 응답 객체
     */
    public static void sendSuccess(String message, HttpServerResponse response) {
        sendSuccess(message, response, null);
    }

    /**
     * 응답 메시지와 전달 자료를 JSON 형태로 생성하여 디폴트 character set을 사용하여 클라이언트 쪽으로 전달한다.
     *
     * @param message   응답 메시지
     * @param response  웹서버 응답 객체
     * @param data      응답 자료
     */
    public static void sendSuccess(String message, HttpServerResponse response, Object data) {
        sendSuccess(message, response, data, DEFAULT_CHARSET);
    }

    /**
     * 응답 메시지와 전달 자료를 JSON 형태로 생성하여 특정 character set을 사용하여 클라이언트 쪽으로 전달한다.
     *
     * @param message 응답 메시지
     * @param response 웹서버 응답 객체
     * @param data  응답 자료
     * @param charSet 문자셋 (예: "UTF-8", "EUC-KR", "US-ASCII")
     */
    public static void sendSuccess(String message, HttpServerResponse response, Object data, String charSet) {
        // The same charSet names the header charset and encodes the body, so the two always agree.
        response.putHeader("content-type", "application/json; charset=" + charSet)
                .putHeader("Accept-Charset", charSet)
                .end(ResponseMessage.getJsonResponseMessage(message, data), charSet);
    }

    /**
     * 예외 정보를 JSON 형태로 생성하여 지정된 상태 코드와 함께 클라이언트 쪽으로 전달한다.
     *
     * @param statusCode Http 응답 상태 코드
     * @param response 웹서버 응답 객체
     * @param th 예외 객체
     */
    public static void sendError(int statusCode, HttpServerResponse response, Throwable th) {
        // No charset in the header. Vert.x encodes a String body as UTF-8.
        response.putHeader("content-type", "application/json")
                .setStatusCode(statusCode)
                .end(ResponseMessage.getJsonErrorMessage(th));
    }

    /**
     * Http 응답 상태 코드와 메시지만 전달한다.
     *
     * @param statusCode 응답 상태 코드
     * @param response   응답 객체
     * @param msg  응답 메시지
     */
    public static void sendError(int statusCode, HttpServerResponse response, String msg) {
      // Sends no body, only the status line with msg as its reason phrase.
      response.setStatusCode(statusCode).setStatusMessage(msg).end();
    }
}
