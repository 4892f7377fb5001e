package com.eldelia.kafka.rest.response;

import io.vertx.core.json.Json;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResponseMessage {
    private final static Logger logger = LoggerFactory.getLogger(ResponseMessage.class);

    private static final String SUCCESS_KEY = "success";
    private static final String MESSAGE_KEY = "message";
    private static final String DATA_KEY = "data";

    /**
     * 오류 정보를 전달한다.
     *
     * @param th 예외 객체
     * @return String  JSON 형식의 오류 메시지
     */
    public static String getJsonErrorMessage(Throwable th) {
        // Logs every error at error level with its stack trace, independent of the caller's own
        // logging.
        logger.error("getJsonErrorMessage() error : ", th);

        JsonObject responseObject = new JsonObject();
        // message is null for exceptions without one. data holds toString(), which adds the class
        // name.
        responseObject.put(SUCCESS_KEY, false)
                .put(MESSAGE_KEY, th.getMessage())
                .put(DATA_KEY, th.toString());
        if (logger.isInfoEnabled())
            logger.info("sendError. response: \n" + responseObject.encodePrettily());
        return responseObject.toString();
    }

    /**
     * 응답 자료를 전달한다.
     *
     * @param data 응답 자료
     * @return JSON 형식의 응답 메시지
     */
    public static String getJsonResponseMessage(Object data) {
        // Uses an empty message.
        return getJsonResponseMessage("", data);
    }

    /**
     * 응답 메시지와 응답 자료를 전달한다.
     *
     * @param message    응답 메시지
     * @param data 응답 자료
     * @return JSON 형식의 응답 메시지
     */
    public static String getJsonResponseMessage(String message, Object data) {
        return getJsonResponseMessage(message, data, null);
    }

    /**
     * 응답 메시지와 응답 자료를 전달한다.
     *
     * 일반화 Object를 입력 매개변수로 사용하여 메소드를 구현할 경우 Handler 쪽에서 Object의 Type에 따라 분기하여 메소드를 호출해야 한다.
     * 일반화 Object를 입력 매개변수로 사용하더라도 내부에서는 자동으로 Object Type에 따라 분기하여 적절한 응답 객체가 전달되도록 한다.
     *
     * @param message    응답 메시지
     * @param data 응답 자료
     * @param mountName 사용하지 않음
     * @return JSON 형식의 응답 메시지
     */
    public static String getJsonResponseMessage(String message, Object data, String mountName) {
        // success is always true here, since failures go through getJsonErrorMessage.
        JsonObject responseObject = new JsonObject();
        // JsonObject and JsonArray are stored as they are. Any other value, such as a Map, is
        // converted by Jackson into maps, lists and scalars that JsonObject can hold. Null data
        // gives a null data field.
        if (data instanceof JsonObject || data instanceof JsonArray) {
            responseObject.put(SUCCESS_KEY, true)
                    .put(MESSAGE_KEY, message)
                    .put(DATA_KEY, data);
        } else {
            responseObject.put(SUCCESS_KEY, true)
                    .put(MESSAGE_KEY, message)
                    .put(DATA_KEY, Json.mapper.convertValue(data, Object.class));
        }
        if (logger.isInfoEnabled())
            logger.info("sendSuccess. response: \n" + responseObject.encodePrettily());
        return responseObject.toString();
    }
}
