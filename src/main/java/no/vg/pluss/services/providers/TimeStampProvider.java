/*
 * Abstracts where a time stamp string comes from, failing with TimeStampProviderException.
 */
package no.vg.pluss.services.providers;

public interface TimeStampProvider {

	String getTimeStamp() throws TimeStampProviderException;
}
