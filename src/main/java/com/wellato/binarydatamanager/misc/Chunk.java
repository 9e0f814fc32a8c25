package com.wellato.binarydatamanager.misc;

/**
 * One downloaded piece of a binary, handed to the stream download callback.
 */
public class Chunk {
}
