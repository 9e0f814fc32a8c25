#!/bin/sh
# Starts the app under Robolectric with the given script in place of the app's script, prints
# what the app logs and saves a PNG of the screen: ./run.sh script.js [screen.png] [-Dmore=settings]
[ $# -ge 1 ] || { echo "usage: $0 script.js [screen.png] [-Dname=value ...]"; exit 2; }
script=$(realpath "$1"); shift
png=$(realpath -m "${1:-screen.png}"); [ $# -ge 1 ] && shift
cd "$(dirname "$0")" && exec mvn -q -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false \
    -Drobolectric.logging=stdout -Dapp.script="$script" -Dapp.png="$png" "$@"
