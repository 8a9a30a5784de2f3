package com.elrorio.util.ssl;

// marker for private access from SslEngineStreams
class AccessTagA {
}
