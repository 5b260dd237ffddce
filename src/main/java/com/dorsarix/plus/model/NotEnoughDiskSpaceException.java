/*
 * Unchecked exception with no message or extra fields, so callers need not declare it.
 */
package com.dorsarix.plus.model;

public class NotEnoughDiskSpaceException extends RuntimeException {

    private static final long serialVersionUID = 3749384982698652272L;
}
