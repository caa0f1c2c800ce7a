package com.zalbenia.mobile.model;

/**
 * Lower-case constants, so name() gives exactly "no" and "md5".
 */
public enum EncryptType {
	no, 	// plain txt
	md5 	// md5 security
}
