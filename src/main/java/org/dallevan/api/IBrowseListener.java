/*
 * Marker interface for browse listeners; it declares no methods.
 */
package org.dallevan.api;

public interface IBrowseListener {

}
