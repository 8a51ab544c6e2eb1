#!/bin/bash
# Builds each stand-in native library stubs/native/<name>/*.c into <native dir>/lib<name>.so,
# linked against the Debian packages named (pkg-config names) in stubs/native/<name>/pkgs.
set -e
base=$1; out=$2
mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for dir in "$base"/stubs/native/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir"); so=$out/lib$name.so
  pkgs=$(cat "$dir/pkgs" 2>/dev/null || true)
  flags=$( [ -n "$pkgs" ] && pkg-config --cflags --libs $pkgs || true)
  if [ ! -f "$so" ] || [ -n "$(find "$dir" -newer "$so" -type f)" ]; then
    gcc -shared -fPIC -O2 -o "$so" "$dir"/*.c -I"$jdk/include" -I"$jdk/include/linux" $flags
  fi
done
