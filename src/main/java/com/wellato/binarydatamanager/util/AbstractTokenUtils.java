/*
 * Each subclass builds the header map for its provider and reports any failure as a
 * BinaryDataException with an error code.
 */
package com.wellato.binarydatamanager.util;

import com.wellato.binarydatamanager.exception.BinaryDataException;

import java.util.HashMap;

/**
 * Base of the generators of the authorization headers that a storage provider wants on a binary
 * request.
 */
public abstract class AbstractTokenUtils {

    public abstract HashMap<String, String> getRequestHeaders() throws BinaryDataException;
}
