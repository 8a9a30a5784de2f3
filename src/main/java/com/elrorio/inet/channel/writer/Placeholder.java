package com.elrorio.inet.channel.writer;

class Placeholder {
}
