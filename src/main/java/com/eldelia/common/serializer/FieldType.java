package com.eldelia.common.serializer;

/**
 * meta 필드 타입별 직렬화 형식
 */
public enum FieldType {
	INT, LONG, FLOAT, DOUBLE, STRING, BOOL
}
