package com.elrorio.inet.channel.writer;

interface Marker {
}
