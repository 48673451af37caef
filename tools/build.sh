#!/usr/bin/env bash
# The one command, from a clean checkout: bash tools/build.sh [maven arguments]   (default: test)
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt2 > /dev/null || [ ! -s /usr/share/android-framework-res/framework-res.apk ]; then
  sudo=; [ "$(id -u)" = 0 ] || sudo=sudo
  $sudo apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq aapt android-framework-res > /dev/null
fi
bash tools/android-prep.sh
exec mvn -B -ntp "${@:-test}"
