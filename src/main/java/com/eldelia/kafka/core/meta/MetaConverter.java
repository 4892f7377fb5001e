/*
 * Converts meta IDs into Java identifiers. Underscores and whitespace split words; each word gets
 * an upper-case first letter and a lower-case rest. Field names reuse that result with the first
 * letter lowered.
 */
package com.eldelia.kafka.core.meta;

public class MetaConverter {
	/**
	 * Meta의 ID값으로부터 Java Class명을 생성한다.
	 * @param name
	 * @return
	 */
	public static String toJavaClassName( String name ){
		final int len = name.length();
		final StringBuilder buf = new StringBuilder( len );
		boolean capitalizeNext = true;

		for ( int i = 0; i < len; i++ ) {
			final char ch = name.charAt( i );

			if ( Character.isWhitespace( ch ) || '_' == ch ) {
				capitalizeNext = true;
				continue;
			}

			if ( capitalizeNext ) {
				buf.append( Character.toUpperCase( ch ) );
				capitalizeNext = false;
				continue;
			}

			buf.append( Character.toLowerCase( ch ) );
		}

		return buf.toString();
	}
	
	public static String toJavaFieldName( String name ){
		String javaName = name;
		// Mixed-case names without underscores are kept: "userId" stays "userId", while "USER_ID"
		// becomes "UserId" and then "userId". An empty name reaches charAt(0) and throws.
		if( javaName.contains( "_" ) || isAllUpperCase( name ) ) {
			javaName = toJavaClassName( name );
		}
		
		return Character.toLowerCase( javaName.charAt( 0 ) ) + javaName.substring( 1 );
	}
	
	private static boolean isAllUpperCase( String name ) {
		for( char c : name.toCharArray() ) {
			if( Character.isLowerCase( c ) ) {
				return false;
			}
		}
		return true;
	}
}
