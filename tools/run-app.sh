#!/usr/bin/env bash
# Starts the app as a user would, under Robolectric: the stand-in backend (stubs/server), then App and
# LauncherActivity, given a deep link if one is named. Prints the screen that shows and writes target/screen.png.
# usage: tools/run-app.sh [deep link, e.g. pdb://profile/1]   (MVN=... to use another mvn)
set -euo pipefail
cd "$(dirname "$0")/.."
"${MVN:-mvn}" -o -q -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -Drun.link="${1:-}" \
  -DtrimStackTrace=false -Dsurefire.useFile=false
