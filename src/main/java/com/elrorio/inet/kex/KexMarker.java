package com.elrorio.inet.kex;

interface KexMarker {
}
