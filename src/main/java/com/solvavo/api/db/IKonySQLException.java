/*
 * The base of script database SQL errors. It extends RuntimeException, so callers need not declare
 * it.
 */
package com.solvavo.api.db;

/**
 * An SQL error of a script database.
 */
public abstract class IKonySQLException extends RuntimeException {
   public IKonySQLException() {
   }

   public IKonySQLException(String message) {
      super(message);
   }
}
