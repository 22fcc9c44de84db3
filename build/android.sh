#!/bin/bash
# Run by the pom (generate-sources): explodes the AARs that maven-dependency-plugin copied, puts
# their classes on the class path, and has Debian's aapt make R (app and library packages) and the
# resource apk that Robolectric reads.
set -euo pipefail
T=$1
FRAMEWORK=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
MANIFEST=$BASE/src/main/AndroidManifest.xml

explode() { # $1: main or test, $2: where their classes go
    mkdir -p "$2"
    for aar in "$T/aars/$1"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$T/aar/$1/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
}
explode main "$T/classes"
explode test "$T/test-classes"

res=(-S "$BASE/src/main/res")
packages=()
for dir in "$T"/aar/main/*/; do
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -I "$FRAMEWORK" "${res[@]}" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$T/resources.ap_"

config=$T/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$config")"
rm -f "$config"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$T/resources.ap_" "$MANIFEST" > "$config"
