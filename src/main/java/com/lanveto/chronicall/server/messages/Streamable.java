package com.lanveto.chronicall.server.messages;

/**
 * Marks a Request whose handler writes its own answer to the HttpServletResponse.
 */
public interface Streamable
{
}
