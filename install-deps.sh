#!/bin/sh
# Machine setup for what Maven can't fetch: Debian's aapt and the framework-res.apk it links against.
set -e
if command -v aapt >/dev/null 2>&1 && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
  exit 0
fi
export DEBIAN_FRONTEND=noninteractive
apt-get update
apt-get install -y aapt android-framework-res
