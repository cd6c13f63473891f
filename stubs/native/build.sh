#!/bin/sh
# Builds the JNI stand-ins into $1 (default: target/native) as libLogiGSMCodec.so and libAppEncoder.so.
set -e
src="$(dirname "$0")"
out="${1:-$src/../../target/native}"
jdk="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
mkdir -p "$out"
cflags="-O2 -Wall -fPIC -shared -I$jdk/include -I$jdk/include/linux"
gcc $cflags -o "$out/libLogiGSMCodec.so" "$src/LogiGSMCodec.c" -lgsm
gcc $cflags -o "$out/libAppEncoder.so" "$src/AppEncoder.c"
