#!/usr/bin/env bash
# Build step, run by Maven in generate-sources. Maven puts no AAR on a class path, so this unpacks
# each AAR that it copied to target/aar (runtime) and target/test-aar (test), puts its classes.jar
# into target/classes or target/test-classes, and then runs Debian's aapt over the app's res/ and
# the AARs' res/: it writes R.java for the app and every AAR package (and the promotion SDK's,
# whose ids the app's layouts hold), and the resources package that Robolectric loads.
set -euo pipefail
t=target
res=(-S src/main/res)
pkgs=net.fenvaro.promotionsdk
# $1: the copied AARs; $2: where their classes go; $3: "res" to hand their resources to aapt
unpack() {
    mkdir -p "$2"
    for a in "$1"/*.aar; do
        d=${a%.aar}
        rm -rf "$d"
        unzip -qo "$a" -d "$d"
        unzip -qo "$d/classes.jar" -d "$2"
        if [ "${3:-}" != res ]; then continue; fi
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
        pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    done
}
unpack $t/aar $t/classes res
unpack $t/test-aar $t/test-classes
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$pkgs" -J $t/generated-sources/r -F $t/resources.ap_
