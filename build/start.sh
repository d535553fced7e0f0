#!/usr/bin/env bash
# The start: builds the app (installing Debian's aapt, android-framework-res and unzip when missing), then runs it
# from its launcher in Robolectric against the backend stand-in. View trees on stdout, PNGs in target/launch/.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/test.sh -q -DskipTests
exec mvn -B -q exec:java@launch
