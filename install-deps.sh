#!/bin/sh
# Machine setup for what Maven can't fetch: Debian's aapt and the framework-res.apk it links against,
# and Prosody, the IM server the tests and the start command run (stubs/prosody/start.sh).
set -e
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ] \
    && command -v prosody >/dev/null 2>&1; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update
apt-get install -y aapt android-framework-res prosody
