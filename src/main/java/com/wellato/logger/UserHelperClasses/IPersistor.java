package com.wellato.logger.UserHelperClasses;

/**
 * The settings of a log persister.
 */
public interface IPersistor {
}
