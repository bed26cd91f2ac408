package com.cytetor.coworks.data.models.api.coworks;

/**
 * Answer to a cancelled booking; nothing in it is read.
 */
public class DeleteBookingResponse
{
}
