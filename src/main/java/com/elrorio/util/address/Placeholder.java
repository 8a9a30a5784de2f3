package com.elrorio.util.address;

class Placeholder {
}
