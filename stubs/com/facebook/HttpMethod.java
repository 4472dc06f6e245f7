// Stand-in for the HTTP methods of Facebook's Graph requests (Graph server, not reached here).
package com.facebook;

public enum HttpMethod {
    GET, DELETE
}
