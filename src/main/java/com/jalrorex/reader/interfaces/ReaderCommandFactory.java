package com.jalrorex.reader.interfaces;

import org.jetbrains.annotations.NotNull;

/**
 * Interface class needed for the readers. Each reader can have a different
 * strategy depending on the reader for how to get a reader command. This interface
 * handles that.
 *
 * @param <T> the reader type
 */
public interface ReaderCommandFactory<T extends IReader> {

	/**
	 * Never returns null; each reader type supplies its own command for the given parameters.
	 */
	@NotNull
	IReaderCommand getReaderCommand( @NotNull ReaderCommandParams<T> params );

}
